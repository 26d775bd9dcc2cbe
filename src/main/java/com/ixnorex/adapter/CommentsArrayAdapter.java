/*
 * Shows customer comments as cards through an ArrayAdapter that keeps its own list of JSONObjects.
 * add() appends to both that list and the parent's, while getCount and getItem read only the
 * adapter's own list. getView reuses a recycled row through the holder stored in its tag, or
 * inflates comment_card and sets the border and icon fonts once. It then binds the name, relative
 * time, quoted comment and selfie, fades the row in, and sets a click that opens CustomerFragment
 * with the comment's ids. JSON errors are printed and the row is returned partly bound.
 */
package com.ixnorex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnorex.Helper.CircularImageView;
import com.ixnorex.Helper.ImageSaver;
import com.ixnorex.Helper.Utilities;
import com.ixnorex.R;
import com.ixnorex.custom.ServerUrls;
import com.ixnorex.fragments.CustomerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsArrayAdapter extends ArrayAdapter<JSONObject> {

    private static final String TAG = "CardArrayAdapter";
    /**
     * Only add() in this class writes to this list. ArrayAdapter's own clear() or remove() act on
     * the parent's list, so they do not change what getCount and getItem report.
     */
    private List<JSONObject> comment_cardList = new ArrayList<JSONObject>();
    private Typeface face;
    private Typeface font_face;
    private Context context;
    private Activity activity;
    private FragmentManager fm;
    /**
     * Milliseconds for the fade and scale animations.
     */
    private int FADE_DURATION = 1000;

    /**
     * Views of one row, found once when the row is inflated and kept in the row's tag.
     */
    public static class  CommentCardViewHolder {
        public TextView name, commentdate, cust_comment;
        public View parentView;
        public CircularImageView img;
    }

    /**
     * textViewResourceId only goes to the parent; getView always inflates comment_card itself.
     */
    public CommentsArrayAdapter(Context context, int textViewResourceId, FragmentManager fm, Activity activity) {
        super(context, textViewResourceId);
        this.fm = fm;
        this.activity = activity;
        this.context = context;
        face = Typeface.createFromAsset(context.getAssets(),"Montserrat-Regular.ttf");
        font_face = Typeface.createFromAsset(context.getAssets(),"fontawesome-webfont.ttf");
    }

    /**
     * Keeps both lists in step; super.add also lets ArrayAdapter notify its observers when
     * notify-on-change is on.
     */
    @Override
    public void add(JSONObject object) {
        comment_cardList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.comment_cardList.size();
    }

    @Override
    public JSONObject getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return this.comment_cardList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        CommentCardViewHolder commentViewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // cached; otherwise the holder comes back from the tag set below.
        if (row == null ) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.comment_card, parent, false);
            commentViewHolder = new CommentCardViewHolder();
            commentViewHolder.parentView = row;
            commentViewHolder.name = (TextView) row.findViewById(R.id.name);
            commentViewHolder.commentdate = (TextView) row.findViewById(R.id.commentDate);
            commentViewHolder.cust_comment = (TextView) row.findViewById(R.id.comment);
            commentViewHolder.img = (CircularImageView) row.findViewById(R.id.user_pic);
            // A grey border of width 4 is set once per inflated row, since it is the same for
            // every comment.
            commentViewHolder.img.setBorderColor(Color.parseColor("#cccccc"));
            commentViewHolder.img.setBorderWidth(4);
            TextView icon = (TextView) row.findViewById(R.id.cal_icon);
            icon.setTypeface(font_face);
            TextView max_icon = (TextView) row.findViewById(R.id.maximize_icon);
            max_icon.setTypeface(font_face);
            // Without this tag, the else branch would have no holder for a recycled row.
            row.setTag(commentViewHolder);
        } else {
            commentViewHolder = (CommentCardViewHolder) row.getTag();
        }
        try {
            final JSONObject comment = getItem(position);
            String userName ="";
            final JSONObject user = comment.getJSONObject("user");
            // An empty name shows "Anonymous"; any other name is trimmed, then passed to
            // Utilities.nameCapitalise.
            if(user.getString("name") != null && !user.getString("name").equals("")) {
                userName = Utilities.nameCapitalise(user.getString("name").trim());
            }
            else
                userName = "Anonymous";

            commentViewHolder.name.setText(userName);
            // Kept in a final local for the click listener. A missing key throws here and skips
            // the date, text, image and listener below.
            final String split_survey_id = comment.getString("split_survey_id");
            commentViewHolder.commentdate.setText(Utilities.getRelativeTime(comment.getString("commented_at")));
            String comment_str = "\""+Utilities.firstLetterUppercase(comment.getString("comment"))+"\"";
            commentViewHolder.cust_comment.setText(comment_str);
            JSONObject selfie_details = comment.getJSONObject("selfie_details");
            String selfiestr = selfie_details.getString("selfie");
            // With no selfie the picture is cleared, so a recycled row drops the old one.
            if (selfiestr != null && ! selfiestr .equals("")) {
                  setUrlImage2ImageView(commentViewHolder.img, selfiestr);
            } else {
                commentViewHolder.img.setImageDrawable(null);
            }
            // Runs on each getView call, so every redraw of a row fades it in again.
            setFadeAnimation(commentViewHolder.parentView);
            // Replaced on every call, so a recycled row opens the comment at its current position.
            commentViewHolder.parentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Fragment f = new CustomerFragment();
                        Bundle args = new Bundle();
                        // A missing id throws inside onClick, is printed, and the tap does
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
                        // Back returns to the list because the transaction is on the back stack.
                        ft.addToBackStack(null).replace(R.id.container, f).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is returned even when binding failed, so the list always gets a view.
        return row;
    }

    /**
     * Decodes the whole byte array. BitmapFactory returns null when the bytes are not an image,
     * and a null array throws when its length is read.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * The last "/" segment is the file name: "uploads/u1/pic.jpg" gives "pic.jpg", appended to
     * ServerUrls.imagesGetUri. ImageSaver then runs with the full URL and that name.
     */
    private void setUrlImage2ImageView(View v,String urlStr) {
        String imgName = urlStr.split("/")[urlStr.split("/").length-1];
        String imageUri = ServerUrls.imagesGetUri+imgName;
        ImageSaver imgSave = new ImageSaver(activity, v, imageUri);
        imgSave.execute(urlStr, imgName);
    }

    /**
     * Opacity goes from 0 to 1 over FADE_DURATION.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f );
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Grows from zero to full size around the view's centre.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }
}
