package com.ixnorex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnorex.Helper.CustomProgressDialog;
import com.ixnorex.Helper.LoginTask;
import com.ixnorex.custom.TinyDB;

/**
 * Sign-in form: e-mail or mobile number and password. LoginTask posts them, stores the merchant,
 * stores and surveys, and either calls moveToHome or shows the server's message in the error text.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText user, password;
    TextView error;
    CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = (EditText) findViewById(R.id.login_user);
        password = (EditText) findViewById(R.id.login_password);
        error = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_button).setOnClickListener(this);
        pd = new CustomProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        String pwd = password.getText().toString();
        error.setVisibility(View.GONE);
        pd.show();
        new LoginTask(this, error, pwd, pd).execute("login", user.getText().toString().trim(), pwd, new TinyDB(this).getString("device_token"));
    }

    public void moveToHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
