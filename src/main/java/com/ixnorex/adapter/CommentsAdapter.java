/*
 * Shows a JSONArray of customer comments as cards in a RecyclerView. onCreateViewHolder inflates
 * the comment_card layout and sets the icon font once per card. onBindViewHolder reads the JSON
 * object at the position, fills in the name, relative time, quoted text and selfie, then plays a
 * scale animation. Tapping a card replaces the container view with a CustomerFragment built from
 * that comment's ids and adds it to the back stack. Any JSONException is only printed, so a card
 * can stay partly bound.
 */
package com.ixnorex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.ixnorex.Helper.CircularImageView;
import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.R;
import com.ixnorex.custom.ServerUrls;
import com.ixnorex.fragments.CustomerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyCommentHolder> {
    private Context mContext;
    private JSONArray commentsArray;
    Activity activity;
    FragmentManager fm;
    Typeface face;
    /**
     * FontAwesome glyph font for the calendar and maximize icon TextViews.
     */
    Typeface font_face;
    /**
     * Milliseconds for both the fade and the scale animation; 1000 is one second.
     */
    int FADE_DURATION = 1000;

    /**
     * Both typefaces are loaded from assets once here rather than once per card.
     */
    public CommentsAdapter(Context mContext, Activity myActivity, FragmentManager fm, JSONArray comments) {
        this.mContext = mContext;
        this.commentsArray = comments;
        this.activity = myActivity;
        this.fm = fm;
        this.face = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");
        this.font_face = Typeface.createFromAsset(mContext.getAssets(), "fontawesome-webfont.ttf");
    }

    /**
     * Holds the card views found once at creation, so binding does not search the layout again.
     */
    public class MyCommentHolder extends RecyclerView.ViewHolder {
        public TextView name, commentdate, cust_comment;
        /**
         * The whole card, which gets the animation and the click listener.
         */
        public View parentView;
        public CircularImageView img;

        public MyCommentHolder(View commentView) {
            super(commentView);
            parentView = commentView;
            name = (TextView) commentView.findViewById(R.id.name);
            commentdate = (TextView) commentView.findViewById(R.id.commentDate);
            cust_comment = (TextView) commentView.findViewById(R.id.comment);
            img = (CircularImageView) commentView.findViewById(R.id.user_pic);
        }
    }

    @Override
    public MyCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself.
        View commentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_card, parent, false);
        // Icon fonts do not depend on the item, so they are set only here and recycled cards keep
        // them.
        TextView icon = (TextView) commentView.findViewById(R.id.cal_icon);
        icon.setTypeface(font_face);
        TextView max_icon = (TextView) commentView.findViewById(R.id.maximize_icon);
        max_icon.setTypeface(font_face);
        return new MyCommentHolder(commentView);
    }
    @Override
    public void onBindViewHolder(MyCommentHolder holder, int position) {
        try {
            // If the entry is not an object, or a required key below is missing, the exception
            // skips the rest of the binding. A recycled holder then keeps the previous comment's
            // values for the steps not reached.
            final JSONObject comment = commentsArray.getJSONObject(position);
            String userName ="";
            final JSONObject user = comment.getJSONObject("user");
            // An empty name shows "Anonymous"; any other name is trimmed and passed to
            // Utilities.nameCapitalise, so a name of only spaces passes this check and is empty
            // after trimming.
            if(user.getString("name") != null && !user.getString("name").equals("")) {
                userName = Utilities.nameCapitalise(user.getString("name").trim());
            }
            else
                userName = "Anonymous";

            holder.name.setText(userName);
            // Read into a final local so the click listener can use it.
            final String split_survey_id = comment.getString("split_survey_id");
            holder.commentdate.setText(Utilities.getRelativeTime(comment.getString("commented_at")));
            // The comment text is wrapped in literal double quotes after
            // Utilities.firstLetterUppercase.
            String comment_str = "\""+Utilities.firstLetterUppercase(comment.getString("comment"))+"\"";
            holder.cust_comment.setText(comment_str);
            JSONObject selfie_details = comment.getJSONObject("selfie_details");
            String selfiestr = selfie_details.getString("selfie");
            // With no selfie the picture is cleared, so a recycled holder drops the old one.
            if (selfiestr != null && ! selfiestr .equals("")) {
                setUrlImage2ImageView(holder.img, selfiestr);
            } else {
                holder.img.setImageDrawable(null);
            }
            // Runs on every bind, so a card scrolled back into view grows in again.
            setScaleAnimation(holder.parentView);
            // A new listener is set on each bind, so a recycled card always opens the comment it
            // now shows.
            holder.parentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Fragment f = new CustomerFragment();
                        Bundle args = new Bundle();
                        // A missing key here throws inside onClick, is printed, and the tap opens
                        // nothing.
                        args.putInt("survey_id", comment.getInt("survey_id"));
                        args.putInt("user_id", user.getInt("user_id"));
                        args.putInt("comment_id", comment.getInt("comment_id"));
                        args.putString("time", comment.getString("commented_at"));
                        args.putBoolean("flag", false);
                        args.putString("split_survey_id", split_survey_id);
                        f.setArguments(args);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.translate_left_animation, R.anim.translate_right_animation);
                        // The back stack entry lets Back return to the list; the custom animations
                        // above must be set before replace for them to apply.
                        ft.addToBackStack(null).replace(R.id.container, f).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One card per array entry.
        return commentsArray.length();
    }

    /**
     * Takes the last "/" segment of the URL as the file name: "uploads/u1/pic.jpg" gives
     * "pic.jpg", and imageUri becomes ServerUrls.imagesGetUri followed by "pic.jpg". Because
     * String.split drops trailing empty strings, "uploads/u1/" gives "u1". ImageSaver is then run
     * with the full URL and that file name for the target view.
     */
    private void setUrlImage2ImageView(View v,String urlStr) {
        String imgName = urlStr.split("/")[urlStr.split("/").length-1];
        String imageUri = ServerUrls.imagesGetUri+imgName;
        ImageSaver imgSave = new ImageSaver(activity, v, imageUri);
        imgSave.execute(urlStr, imgName);
    }
    /**
     * Fades the view from fully transparent to opaque over FADE_DURATION.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f );
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Grows the view from zero to full size on both axes, pivoting at half its own width and
     * height, that is, from its centre.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }
}
