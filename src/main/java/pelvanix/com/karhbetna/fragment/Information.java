/*
 * Shows the logged-in member's profile in read-only fields and lets the member change it, or the
 * password, through two popup dialogs. onCreateView takes the member id from the session, finds
 * the views and calls UpdateUI, which fills the fields from Member.getMember and disables them.
 * The edit dialog starts from the read-only fields. Its save checks the fields and connectivity,
 * then hands POST parameters to EditInfo. The password dialog sends the old and new values to
 * editMDP, and date picker results come back through onDateSet into the most recently opened edit
 * dialog.
 */
package pelvanix.com.karhbetna.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Parser.EditInfo;
import pelvanix.com.karhbetna.Parser.editMDP;
import pelvanix.com.karhbetna.R;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.SessionManger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnDateSetListener so that both date pickers report to this fragment, and each chosen
 * date lands in the edit dialog's date field.
 */
public class Information extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Button btnEdit;

    /**
     * The plain fields show the saved profile read-only. inputDateNaissanceD is a field rather
     * than a local because onDateSet must reach the date box of the open dialog, and it is
     * replaced each time the edit dialog opens.
     */
    private FormEditText inputDateNaissance,inputDateNaissanceD, inputEmail, inputPhone, inputPseudo, inputFirstName, inputLastName;
    Spinner spinner;
    private Member m;
    private Button editInfo, save, cancel, editMdp;
    /**
     * Birth date in year-month-day order, filled only by onDateSet.
     */
    private String dateBD;
    private View view;
    Menu menu;
    /**
     * Filled from the edit dialog by its save handler just before the request is built; id comes
     * from the session and goes into both the profile and password requests.
     */
    String id, pseudo, nom, prenom, sexe, email, phone, dateNaiss;
    private SessionManger session;

   ConnectionDetector connectionDetector ;
    boolean is_connectingToInternet;








    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The member id from the session is the key for every Member.getMember lookup in this
        // fragment.
        session = new SessionManger(getActivity().getApplicationContext());
        id = session.getUserDetails().get("id");
        m = Member.getMember(id);

        view = inflater.inflate(R.layout.fragment_information, container, false);

        spinner = (Spinner) view.findViewById(R.id.sexe);
        inputPseudo = (FormEditText) view.findViewById(R.id.nvpseudo);
        inputEmail = (FormEditText) view.findViewById(R.id.nvemail);
        inputFirstName= (FormEditText) view.findViewById(R.id.nvnom);
        inputLastName = (FormEditText) view.findViewById(R.id.nvprenom);
        inputDateNaissance = (FormEditText) view.findViewById(R.id.nvdate_naissance);
        editInfo = (Button) view.findViewById(R.id.editInfoBtn);
        inputPhone=(FormEditText) view.findViewById(R.id.nvphone);
        editMdp = (Button)view.findViewById(R.id.editMdp);
        // UpdateUI picks position 0 for a stored "Male" and position 1 for anything else, so the
        // first two entries of R.array.sexe must follow that order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sexe, R.layout.my_spinner_style);
        adapter.setDropDownViewResource(R.layout.my_spinner_style);
        spinner.setAdapter(adapter);
        // Runs only after every view is found, because it writes into all of them and may hide
        // editMdp.
        UpdateUI();





        inputDateNaissance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_DOWN opens one picker per gesture; returning false leaves
                // the touch for the field itself to handle.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Calendar now = Calendar.getInstance();
                    // The picker starts at today's date, not at the date already in the field.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            Information.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                    // Shown through the activity's framework fragment manager rather than this
                    // support fragment's own manager.
                    dpd.show(getActivity().getFragmentManager(), "DatePicker");
                }
                return false;
            }
        });

        editInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.edit_profil);
                // ADJUST_RESIZE lets the keyboard shrink the dialog instead of covering its lower
                // fields; the copied layout params then stretch it to the screen width while its
                // height follows its content.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                final Spinner spinnerD = (Spinner) dialog.findViewById(R.id.sexe);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sexe, R.layout.my_spinner_style);
                adapter.setDropDownViewResource(R.layout.my_spinner_style);
                spinnerD.setAdapter(adapter);
                final FormEditText inputPseudoD = (FormEditText) dialog.findViewById(R.id.nvpseudo);
                final FormEditText inputEmailD = (FormEditText) dialog.findViewById(R.id.nvemail);
                final FormEditText inputFirstNameD = (FormEditText) dialog.findViewById(R.id.nvnom);
                final FormEditText inputLastNameD = (FormEditText) dialog.findViewById(R.id.nvprenom);
                inputDateNaissanceD = (FormEditText) dialog.findViewById(R.id.nvdate_naissance);
                final FormEditText inputPhoneD = (FormEditText) dialog.findViewById(R.id.nvphone);

                // save and cancel are fields reassigned on every opening, so they refer to the
                // latest dialog's buttons.
                save = (Button) dialog.findViewById(R.id.save);
                cancel = (Button) dialog.findViewById(R.id.cancel);
                // The dialog is seeded from what the read-only fields show, not from a fresh
                // member lookup, so it opens with the values UpdateUI last wrote.
                inputFirstNameD.setText(inputFirstName.getText().toString());

                inputEmailD.setText(inputEmail.getText().toString());
                inputPseudoD.setText(inputPseudo.getText().toString());
                inputLastNameD.setText(inputLastName.getText().toString());
                inputDateNaissanceD.setText(inputDateNaissance.getText().toString());
                inputPhoneD.setText(inputPhone.getText().toString());
                spinnerD.setSelection(spinner.getSelectedItemPosition());
                inputDateNaissanceD.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Calendar now = Calendar.getInstance();
                            DatePickerDialog dpd = DatePickerDialog.newInstance(
                                    Information.this,
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH)
                            );
                            dpd.show(getActivity().getFragmentManager(), "DatePicker");
                        }
                        return false;
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The date field and the gender spinner are not in this list, so an empty
                        // date still passes validation.
                        FormEditText[] allFields = {inputFirstNameD, inputLastNameD, inputEmailD, inputPseudoD, inputPhoneD};
                        boolean allValid = true;
                        for (FormEditText field : allFields) {
                            // testValidity comes before the &&, so every field is checked and
                            // shows its own error even after an earlier one fails; with the
                            // operands swapped, checking would stop at the first failure.
                            allValid = field.testValidity() && allValid;
                        }
                        if (allValid) {
                            nom = inputFirstNameD.getText().toString();
                            email = inputEmailD.getText().toString();
                            prenom = inputLastNameD.getText().toString();
                            pseudo = inputPseudoD.getText().toString();
                            sexe = spinnerD.getSelectedItem().toString();
                            phone = inputPhoneD.getText().toString();
                            dateNaiss = inputDateNaissanceD.getText().toString();


                            // Connectivity is checked on each save press, so the result reflects
                            // the connection at that moment rather than when the dialog opened.
                            connectionDetector = new ConnectionDetector(getActivity());
                            is_connectingToInternet = connectionDetector.isConnectingToInternet();

                            if (is_connectingToInternet) {
                                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                                postParameters.add(new BasicNameValuePair("id", id));
                                postParameters.add(new BasicNameValuePair("tag", AppConfig.modifier_profil));
                                postParameters.add(new BasicNameValuePair("email", email));
                                postParameters.add(new BasicNameValuePair("nom", nom));
                                postParameters.add(new BasicNameValuePair("prenom", prenom));
                                postParameters.add(new BasicNameValuePair("pseudo", pseudo));
                                Log.d("sexe",sexe);
                                // Maps the spinner label to the value sent; a label that is
                                // neither "Femme" nor "Homme" adds no sexe parameter at all.
                                if (sexe.equals("Femme"))
                                    postParameters.add(new BasicNameValuePair("sexe", "Female"));
                                else if (sexe.equals("Homme"))
                                    postParameters.add(new BasicNameValuePair("sexe", "Male"));
                                // The date shown in the dialog, day-month-year, is sent as year-month-day,
                                // for example 7-5-1990 as 1990-5-7.
                                String[] d = dateNaiss.split("-");
                                // A blank or malformed date splits into fewer than three parts, so
                                // the parameter is sent with a null value instead of failing on
                                // d[2].
                                postParameters.add(new BasicNameValuePair("date_naissance", d.length < 3 ? null : d[2] + "-" + d[1] + "-" + d[0]));
                                postParameters.add(new BasicNameValuePair("tel", phone));
                                // The dialog is dismissed right after execute is called, without
                                // waiting for the outcome, and the read-only fields are not
                                // refreshed here.
                                new EditInfo(Information.this, postParameters, id).execute();
                                dialog.dismiss();


                            } else {
                                // message si pas de connexion internet
                                dialog.dismiss();
                                // Offline, the dialog has already been closed, so the values typed
                                // into it are dropped.
                                Toast.makeText(getActivity().getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Veuillez verfier vos informations", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Reloads the member and disables the fields again; the dialog never
                        // writes into the read-only fields, so this only restores them from the
                        // stored member.
                        UpdateUI();
                    }
                });
                dialog.show();


            }
        });

        editMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_up_date_mdp);
               final FormEditText txtNewPWD = (FormEditText) dialog.findViewById(R.id.newPWD);
                final FormEditText txtOldPWD = (FormEditText) dialog.findViewById(R.id.oldPWD);
                final FormEditText txtRNewPWD = (FormEditText) dialog.findViewById(R.id.rNewPWD);
                Button cancelMDP =(Button) dialog.findViewById(R.id.cancelMDP);
               Button saveMDP = (Button)dialog.findViewById(R.id.saveMDP);

                saveMDP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The repeat field is left out of validation; its only check is being
                        // equal to the new password below.
                        FormEditText[] allFields = {txtNewPWD, txtOldPWD};
                        boolean allValid = true;
                        for (FormEditText field : allFields) {
                            allValid = field.testValidity() && allValid;
                        }
                        // A mismatch between the new password and its repeat shows the same
                        // message as an invalid field; the old password is not compared with
                        // anything locally.
                        if (allValid&&txtNewPWD.getText().toString().equals(txtRNewPWD.getText().toString()))
                        {
                            String old=txtOldPWD.getText().toString();
                            String nv=txtNewPWD.getText().toString();

                            connectionDetector = new ConnectionDetector(getActivity());
                            is_connectingToInternet = connectionDetector.isConnectingToInternet();

                            if (is_connectingToInternet) {
                                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                                postParameters.add(new BasicNameValuePair("tag", AppConfig.edit_mdp));
                                postParameters.add(new BasicNameValuePair("id", id));
                                postParameters.add(new BasicNameValuePair("old", old));
                                postParameters.add(new BasicNameValuePair("new", nv));

                                new editMDP(Information.this,postParameters).execute();


                                // Only the online path closes this dialog. Offline, it stays open
                                // with the typed passwords, unlike the profile dialog.
                                dialog.dismiss();


                            } else {
                                // message si pas de connexion internet
                                Toast.makeText(getActivity().getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Veuillez verfier vos informations", Toast.LENGTH_LONG).show();
                        }

                    }
                });
                cancelMDP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return view;


    }

    @Override
    public void onClick(View v) {

    }



    /**
     * Used to update UI elements
     */
    public void UpdateUI() {

        // Looks the member up again on each call, so the fields show what Member.getMember returns
        // now rather than the copy taken in onCreateView.
        m = Member.getMember(id);
        // When the first name is empty, the field shows vFBusername instead.
        if (m.vFirstName.length() == 0)
            inputFirstName.setText(m.vFBusername);
        else
            inputFirstName.setText(m.vFirstName);

        // Members with a non-empty vFBusername get no password-change button, and nothing in this
        // class shows it again.
        if (m.vFBusername.length() != 0)
        {
            editMdp.setVisibility(View.GONE);
        }

        inputPseudo.setText(m.vNickName);
        inputLastName.setText(m.vLastName);
        inputEmail.setText(m.vEmail);
        // Only the phone is null-checked; the other member values are set as they are.
        if (m.vPhone != null) {
            inputPhone.setText(m.vPhone);
        }

        // Empty and "0000-00-00" dates leave the field untouched. Otherwise the year-month-day
        // value is reversed for display, so "1990-05-07" shows as "07-05-1990".
        if (m.dBirthDate.length() != 0&&!m.dBirthDate.equals("0000-00-00"))
        {
            String[] ss = m.dBirthDate.split("-");

            inputDateNaissance.setText(ss[2] + "-" + ss[1] + "-" + ss[0]);
        }



        // Any value other than "Male", including an empty one, selects position 1.
        if (m.eGender.equals("Male"))
            spinner.setSelection(0);
        else
            spinner.setSelection(1);
        // Every fill ends read-only, so edits happen only in the dialog.
        DisableUI();
    }

    /**
     * Disable ui elements
     */
    private void DisableUI() {

        inputFirstName.setEnabled(false);
        inputLastName.setEnabled(false);
        inputPseudo.setEnabled(false);
        inputPhone.setEnabled(false);
        inputDateNaissance.setEnabled(false);
        spinner.setClickable(false);
        inputEmail.setEnabled(false);



    }



    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear counts from zero, hence the +1. Picking 7 May 1990 arrives as (1990, 4, 7)
        // and gives "7-5-1990" for display and "1990-5-7" in dateBD, with no zero padding.
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        dateBD = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // Writes into the edit dialog's date field whichever picker produced the date, since both
        // pickers pass this fragment as their listener.
        inputDateNaissanceD.setText(date);
    }



}
