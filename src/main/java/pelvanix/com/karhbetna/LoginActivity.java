/*
 * Drives the sign-in screen. onCreate wires four buttons to onClick and, when no make is stored
 * locally, starts Car_info to fetch the car reference lists. onClick routes by view id:
 * registration opens RegistrationActivity; the e-mail login validates both fields and posts them
 * through Login; the two social buttons go through loginRS, which posts the account fields through
 * LoginRS. Both login paths check connectivity with ConnectionDetector first and show a toast
 * instead of posting when the device is offline.
 */
package pelvanix.com.karhbetna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Parser.Car_info;
import pelvanix.com.karhbetna.Parser.Login;
import pelvanix.com.karhbetna.Parser.LoginRS;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.mdp_validator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import signin.SignIn;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login screen: e-mail and password, or a Facebook or Google account. It also loads the car
 * lists once, while the local make table is still empty.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private FormEditText inputEmail;
    private FormEditText inputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inputEmail = (FormEditText) findViewById(R.id.email);
        inputPassword = (FormEditText) findViewById(R.id.mdp);
        // Adds mdp_validator to the password field. The given text is the error the field shows
        // when that validator fails, and testValidity in onClick is what runs the check.
        inputPassword.addValidator(new mdp_validator("Le mot de passe doit contenir au moins 6 caractères"));
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.inscription).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.google).setOnClickListener(this);

        // An empty make table is the sign that the car lists were never loaded. Once Car_info has
        // stored makes, later launches skip this request. No connectivity check is made on this
        // path.
        if (marque.getAll().isEmpty()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tag", AppConfig.champs_car));
            new Car_info(params).execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inscription:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case R.id.login:
                boolean allValid = inputEmail.testValidity();
                // Each field's testValidity runs before the results are combined, so both fields
                // show their own error. Putting inputPassword.testValidity() first keeps && from
                // skipping the password check when the e-mail is already invalid.
                allValid = inputPassword.testValidity() && allValid;
                if (!allValid) {
                    Toast.makeText(getApplicationContext(), "Veuillez verfier vos informations", Toast.LENGTH_LONG).show();
                } else if (new ConnectionDetector(this).isConnectingToInternet()) {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("tag", AppConfig.login));
                    postParameters.add(new BasicNameValuePair("email", inputEmail.getText().toString()));
                    postParameters.add(new BasicNameValuePair("mdp", inputPassword.getText().toString()));
                    // Login receives this activity so it can act on the reply on the main thread.
                    new Login(this, postParameters).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.facebook:
                // SignIn.account gives the signed-in account for the chosen provider. Its fields
                // become the POST parameters in loginRS, under the provider's own tag.
                loginRS(AppConfig.loginFB, SignIn.account(SignIn.FACEBOOK));
                break;
            case R.id.google:
                loginRS(AppConfig.loginGplus, SignIn.account(SignIn.GOOGLE));
                break;
        }
    }

    /**
     * Posts the signed-in social account; the server creates the member on its first login.
     */
    private void loginRS(String tag, SignIn account) {
        // The check happens here, before any parameters are built, so an offline tap only shows a
        // toast.
        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("tag", tag));
        postParameters.add(new BasicNameValuePair("id", account.id));
        postParameters.add(new BasicNameValuePair("email", account.email));
        postParameters.add(new BasicNameValuePair("nom", account.firstName));
        postParameters.add(new BasicNameValuePair("prenom", account.lastName));
        postParameters.add(new BasicNameValuePair("image", account.photoUrl));
        new LoginRS(this, postParameters).execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
