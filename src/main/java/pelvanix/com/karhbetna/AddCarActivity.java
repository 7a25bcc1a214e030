/*
 * Shows a form for adding a car, or for viewing, editing and deleting a stored one, and sends the
 * result to the server through the AddCar and DeleteCar tasks. The launching intent's Key_Car
 * extra picks the mode: "get" fills the fields read-only from the locally stored car and turns the
 * save button into an edit switch, while any other value starts with an empty form. Make, model,
 * colour, comfort and type are chosen in dialogs that keep the chosen ids in string fields, and a
 * gallery pick keeps the image path and a Base64 copy. A save copies a base parameter list holding
 * the member id, adds those fields and starts AddCar with the car id and mode.
 */
package pelvanix.com.karhbetna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import pelvanix.com.karhbetna.Adapter.ColorCursorAdapter;
import pelvanix.com.karhbetna.Adapter.MarqueCursorAdapter;
import pelvanix.com.karhbetna.Adapter.ModelCursorAdapter;
import pelvanix.com.karhbetna.Adapter.TypeCursorAdapter;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.Color;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.Model.type;
import pelvanix.com.karhbetna.Parser.AddCar;
import pelvanix.com.karhbetna.Parser.DeleteCar;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.SessionManger;
import pelvanix.com.karhbetna.fragment.ListVoiture;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The click handlers share the button state, the request tag, the mode and the selection fields.
 * In get mode, the edit switch must run before a save so that the EditCar tag and the car id are
 * sent.
 */
public class AddCarActivity extends ActionBarActivity {

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request code for the gallery pick. onActivityResult handles only results that carry it.
     */
    private static final int SELECT_PICTURE = 0;
    private Uri fileUri;
    private ImageView action;
    public static final String TAG = "pick photo from gallery";
    /**
     * Values sent on save: id is the car id, set only in get mode and empty otherwise. Smod and
     * Smarq are the model and make ids, Sconf is the comfort text ("Normal" until one is picked),
     * ScolId and ScolN are the colour id and name, and Stype is the type id.
     */
    private String id = "", Smod = "", Smarq = "", Sconf = "Normal", ScolId = "", ScolN = "", Stype = "";
    private ImageView addImage;
    /**
     * Device path of the picked image and its Base64 PNG text. After the edit switch, newImage
     * starts as the stored image name.
     */
    private String selectedImagePath = "", newImage = "";
    private Button saveCar;
    private EditText mat, marq, mod, confort, color, typ, nbrSiege;
    private ImageView car_image;
    private ProgressBar progressBar;
    private ConnectionDetector connectionDetector;
    private String idUser;
    private boolean is_connectingToInternet;
    /**
     * Request tag sent with each save. The edit switch replaces it with AppConfig.EditCar.
     */
    private String tag = AppConfig.AddCar;
    private ProgressDialog dialog;
    /**
     * Mode read from the intent and passed to AddCar. The edit switch sets it to "edit".
     */
    private String mode;
    private Dialog list_dialog;
    /**
     * Car read from local storage in get mode. The edit switch reads it again to copy its ids.
     */
    private Car c;
    /** Picasso keeps only a weak reference to its target, so the screen holds the car picture's. */
    private Target carTarget;
    public static String KEY_profil = "aa";
    private String serverResponseMessage;
    /**
     * Base parameters for every save: the member id, plus the car id once editing starts. Each
     * save adds its fields to a copy of this list.
     */
    private ArrayList<NameValuePair> postParameters;
    private int serverResponseCode;
    private SessionManger session;
    /**
     * Save-button state. "get" means a stored car is shown read-only and the next click unlocks
     * it. "save" means the next click validates and sends the form.
     */
    private String typeButton = "save";
    private ImageView deleteCar;

    /**
     * Builds the form and fills it from the stored car in get mode. It then adds the member id to
     * the base parameters and attaches the handlers, which read the shared fields only when they
     * are clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_car);

        action = (ImageView) findViewById(R.id.action);

        // The action icon closes the screen without sending anything.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching intent must carry this extra, since it is compared with "get" below.
        mode = getIntent().getExtras().getString(ListVoiture.Key_Car);

        car_image = (ImageView) findViewById(R.id.car_image);

        postParameters = new ArrayList<>();

        mat = (EditText) findViewById(R.id.mat);
        marq = (EditText) findViewById(R.id.marque);
        mod = (EditText) findViewById(R.id.model);
        confort = (EditText) findViewById(R.id.confort);
        nbrSiege = (EditText) findViewById(R.id.nbr);
        color = (EditText) findViewById(R.id.color);
        typ = (EditText) findViewById(R.id.type);
        // Member id from the session. In get mode it forms part of the stored image URL.
        idUser = new SessionManger(AddCarActivity.this).getUserDetails().get("id");
        saveCar = (Button) findViewById(R.id.saveCar);
        deleteCar = (ImageView) findViewById(R.id.delete_car);

        // Deletion asks for confirmation, then sends tag DeleteCar and CarId with the current id.
        // The icon is made visible only in get mode, where id holds the stored car's id.
        deleteCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AddCarActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Voulez vous supprimer votre voiture?")
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                                postParameters.add(new BasicNameValuePair("tag", AppConfig.DeleteCar));
                                postParameters.add(new BasicNameValuePair("CarId", id));
                                // Without a connection no request starts and only a toast is
                                // shown.
                                ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                                Boolean is_connectingToInternet = connectionDetector.isConnectingToInternet();
                                if (is_connectingToInternet) {
                                    new DeleteCar(AddCarActivity.this, postParameters, id).execute();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "L'opération a échouée. Veuillez verifier votre connexion!", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("Non", null)
                        .show();
            }
        });
        // Get mode shows the stored car read-only and offers delete and edit.
        if (mode.equals("get")) {

            findViewById(R.id.textView).setVisibility(View.GONE);
            deleteCar.setVisibility(View.VISIBLE);
            id = getIntent().getExtras().getString(ListVoiture.Key_ID);

            // Reads the car with the id from the intent from local storage. Its fields fill the
            // form below.
            c = Car.getCar(id);
            mat.setText(c.vPlateno);
            // The plate is made unfocusable as well as disabled. The edit switch later restores
            // both focusable and focusableInTouchMode, so the keyboard opens again.
            mat.setFocusable(false);
            mat.setEnabled(false);
            marq.setEnabled(false);
            // A make, model or type id with no local row makes the lookup yield null, and an empty
            // type id does not parse. The exception is swallowed, so that field is left blank
            // instead of closing the screen.
            try {
                mod.setText(model.getModel_byId(c.iModelId).vTitle);
            } catch (NullPointerException e) {
            }
            confort.setText(c.eComfort);
            confort.setEnabled(false);

            // The seat count is a number, and concatenating "" turns it into text for the field.
            nbrSiege.setText(c.iSeats + "");
            nbrSiege.setEnabled(false);
            nbrSiege.setFocusable(false);

            color.setText(c.vColour);
            color.setEnabled(false);
            try {
                marq.setText(marque.getMarque_byId(c.iMakeId).vMake);
            } catch (NullPointerException e) {
            }
            try {
                typ.setText(type.getType_byId(Integer.parseInt(c.iCarTypeId)).vTitle_FN);
            } catch (NullPointerException | NumberFormatException e) {
            }

            typ.setEnabled(false);
            String url;
            // A stored image is either a full https URL or a file name under the member's folder.
            // For a name car.jpg, the URL becomes AppConfig.URL_image + idUser + "/1_car.jpg".
            if (c.vImage.contains("https://")) {
                url = c.vImage;
            } else {
                url = AppConfig.URL_image + idUser + "/1_" + c.vImage;
            }
            // The loaded bitmap becomes the view's background, not its image source. A failed load
            // leaves the view as it was.
            Picasso.with(this).load(url).into(carTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    car_image.setBackgroundDrawable(ob);
                }


                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
            // The add-image icon stays hidden until the edit switch shows it.
            addImage = (ImageView) findViewById(R.id.addImage);
            addImage.setVisibility(View.GONE);
            // A disabled picture takes no clicks, so the gallery pick cannot open while the car is
            // read-only.
            car_image.setEnabled(false);
            saveCar.setText("Modifier");
            typeButton = "get";

        }
        session = new SessionManger(getApplicationContext());
        // The member id is added to the base list once here, so every save carries it.
        postParameters.add(new BasicNameValuePair("iMemberId", session.getUserDetails().get("id")));
        Log.d("memberId", session.getUserDetails().get("id"));
        saveCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click in get mode unlocks the form instead of saving. It adds the car
                // id to the base list, enables every field and the add-image icon, then switches
                // tag, mode and button state to editing.
                if (typeButton.equals("get")) {
                    postParameters.add(new BasicNameValuePair("id", id));

                    marq.setEnabled(true);
                    mod.setEnabled(true);
                    mat.setFocusable(true);
                    mat.setEnabled(true);
                    mat.setFocusableInTouchMode(true);
                    nbrSiege.setEnabled(true);
                    nbrSiege.setFocusable(true);
                    nbrSiege.setFocusableInTouchMode(true);
                    confort.setEnabled(true);
                    addImage.setVisibility(View.VISIBLE);
                    car_image.setEnabled(true);
                    typ.setEnabled(true);
                    color.setEnabled(true);
                    // The selection fields start from the stored car. A save that changes only
                    // some fields still resends the stored make, model, comfort, type, colour and
                    // image name.
                    Smarq = c.iMakeId + "";

                    Smod = c.iModelId + "";
                    Sconf = c.eComfort + "";
                    newImage = c.vImage;
                    Stype = c.iCarTypeId + "";
                    ScolId = c.iColourId + "";
                    ScolN = c.vColour + "";
                    mode = "edit";

                    // Later clicks take the save branch and the state never returns to "get", so
                    // the car id enters the base list only once.
                    typeButton = "save";
                    saveCar.setText("Enregistrer");
                    tag = AppConfig.EditCar;


                } else if (typeButton.equals("save")) {
                    // Only plate, model and make are required. Seats, colour, type and image may
                    // be sent as empty strings.
                    if (mat.getText().toString().equals("") || mod.getText().toString().equals("") || marq.getText().toString().equals("")) {
                        Toast.makeText(AddCarActivity.this, "Veuillez saisir les informations de votre véhicule", Toast.LENGTH_LONG).show();
                    } else {
                        // The connection is checked on each save, so a save that fails here can be
                        // retried once a connection returns.
                        connectionDetector = new ConnectionDetector(AddCarActivity.this);
                        is_connectingToInternet = connectionDetector.isConnectingToInternet();

                        if (is_connectingToInternet) {
                            // Each save adds its fields to a copy, so saving again after a failed
                            // request sends each field once.
                            ArrayList<NameValuePair> postParameters = new ArrayList<>(AddCarActivity.this.postParameters);
                            postParameters.add(new BasicNameValuePair("tag", tag));
                            // path is the device path of an image picked on this screen, or empty
                            // if none was picked.
                            postParameters.add(new BasicNameValuePair("path", selectedImagePath));

                            postParameters.add(new BasicNameValuePair("vPlateno", mat.getText().toString()));
                            postParameters.add(new BasicNameValuePair("iSeats", nbrSiege.getText().toString()));
                            postParameters.add(new BasicNameValuePair("iModelId", Smod));
                            postParameters.add(new BasicNameValuePair("iMakeId", Smarq));
                            postParameters.add(new BasicNameValuePair("eComfort", Sconf));
                            postParameters.add(new BasicNameValuePair("iColourId", ScolId));
                            postParameters.add(new BasicNameValuePair("vColour", ScolN));
                            postParameters.add(new BasicNameValuePair("iCarTypeId", Stype));

                            // vImage carries the Base64 image when one was picked. Otherwise it
                            // carries the stored name in edit mode, or an empty string when
                            // adding.
                            postParameters.add(new BasicNameValuePair("vImage", newImage));
                            // AddCar gets the car id, which is empty when adding, and the mode, so
                            // it can tell an insert from an edit.
                            new AddCar(AddCarActivity.this, postParameters, id, mode).execute();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "L'opération a échouée. Veuillez verifier votre connexion!", Toast.LENGTH_LONG).show();
                        }

                    }
                }

            }
        });
        // The model list is queried with the current make id. It therefore lists the models of the
        // make picked last, or of the stored car's make after the edit switch.
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor ModelCursor = model.fetchResultCursor(Smarq);

                final ModelCursorAdapter modelAdapter = new ModelCursorAdapter(AddCarActivity.this, ModelCursor);
                final Dialog dialog = new Dialog(AddCarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_model);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                // The dialog fills the screen over a dark background, leaving room for a long
                // list.
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawableResource(R.color.affiner_dialog_black);
                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setAdapter(modelAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                        dialog.dismiss();
                        // A cursor adapter's item is its cursor moved to that row, so the columns
                        // read here belong to the clicked model.
                        Cursor c = (Cursor) parent.getAdapter().getItem(position);

                        // The model id is kept for the save, and the title only shows in the
                        // field.
                        Smod = c.getString(c.getColumnIndexOrThrow("iModelId"));
                        mod.setText(c.getString(c.getColumnIndexOrThrow("vTitle")));
                    }
                });
                dialog.show();

            }
        });
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every colour row is listed, with no filter by make or model.
                Cursor ColorCursor = Color.fetchResultCursor();

                final ColorCursorAdapter colorAdapter = new ColorCursorAdapter(AddCarActivity.this, ColorCursor);
                final Dialog dialog = new Dialog(AddCarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_color);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawableResource(R.color.affiner_dialog_black);
                final GridView listView = (GridView) dialog.findViewById(R.id.gridview);
                listView.setAdapter(colorAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                        dialog.dismiss();
                        Cursor c = (Cursor) parent.getAdapter().getItem(position);
                        // Both the colour id and its display name are sent. The name is read back
                        // from the field right after it is set.
                        ScolId = c.getString(c.getColumnIndexOrThrow("iColourId"));
                        color.setText(c.getString(c.getColumnIndexOrThrow("vColour_FN")));
                        ScolN = color.getText().toString();

                    }
                });
                dialog.show();
            }
        });
        confort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Comfort choices come from a fixed string array, not the database, and the chosen
                // text itself is sent as eComfort.
                final ArrayAdapter itemsAdapter = new ArrayAdapter<String>(AddCarActivity.this, R.layout.activity_marque_cursor_adapter, getResources().getStringArray(R.array.confort));

                final Dialog dialog = new Dialog(AddCarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_model);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                // The short comfort list is shown in a wrap-content dialog instead of a
                // full-screen one.
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawableResource(R.color.affiner_dialog_black);
                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                TextView search = (TextView) dialog.findViewById(R.id.search);
                // The shared dialog layout's search field is hidden for this fixed list.
                search.setVisibility(View.GONE);
                listView.setAdapter(itemsAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                        dialog.dismiss();
                        String item = listView.getItemAtPosition(position).toString();
                        confort.setText(item);
                        Sconf = item;

                    }
                });
                dialog.show();
            }
        });
        typ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every car type row is listed, and the French title column fills the field.
                Cursor TypeCursor = type.fetchResultCursor();

                final TypeCursorAdapter typeAdapter = new TypeCursorAdapter(getApplicationContext(), TypeCursor);
                final Dialog dialog = new Dialog(AddCarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_model);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawableResource(R.color.affiner_dialog_black);
                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                TextView search = (TextView) dialog.findViewById(R.id.search);
                // In this dialog, the shared layout's search field is used as a heading.
                search.setText("Type du vehicule");

                listView.setAdapter(typeAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                        dialog.dismiss();
                        Cursor c = (Cursor) parent.getAdapter().getItem(position);
                        // Only the type id is kept for the save. The visible title is not sent.
                        Stype = c.getString(c.getColumnIndexOrThrow("iCarTypeId"));
                        typ.setText(c.getString(c.getColumnIndexOrThrow("vTitle_FN")));
                    }
                });
                dialog.show();
            }
        });
        marq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every make is listed. Picking one fixes the make id that the model dialog
                // filters on.
                Cursor MarqueCursor = marque.fetchResultCursor();

                final MarqueCursorAdapter marqueAdapter = new MarqueCursorAdapter(AddCarActivity.this, MarqueCursor);
                final Dialog dialog = new Dialog(AddCarActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_marque);


                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawableResource(R.color.affiner_dialog_black);

                final ListView listView = (ListView) dialog.findViewById(R.id.listView);

                listView.setAdapter(marqueAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                        dialog.dismiss();
                        Cursor c = (Cursor) parent.getAdapter().getItem(position);
                        // Picking a make from the list keeps its id for the model query and the
                        // save, and enables the model field.
                        Smarq = c.getString(c.getColumnIndexOrThrow("iMakeId"));
                        marq.setText(c.getString(c.getColumnIndexOrThrow("vMake")));
                        mod.setEnabled(true);

                    }
                });


                // Shortcut buttons for common makes, with their fixed make ids
                ImageView fiat = (ImageView) dialog.findViewById(R.id.fiat);
                ImageView renault = (ImageView) dialog.findViewById(R.id.renault);
                ImageView volz = (ImageView) dialog.findViewById(R.id.volz);
                ImageView citroen = (ImageView) dialog.findViewById(R.id.citroen);
                ImageView ford = (ImageView) dialog.findViewById(R.id.ford);
                ImageView peugeot = (ImageView) dialog.findViewById(R.id.peugeot);
                // Each shortcut dismisses the dialog, sets the make id and name directly without
                // the list, and enables the model field, as a list pick does.
                fiat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Smarq = "14";
                        mod.setEnabled(true);
                        marq.setText("Fiat");
                    }
                });
                renault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Smarq = "15";
                        mod.setEnabled(true);
                        marq.setText("Renault");
                    }
                });
                citroen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Smarq = "227";
                        marq.setText("Citroen");
                        mod.setEnabled(true);
                    }
                });
                volz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mod.setEnabled(true);
                        Smarq = "168";
                        marq.setText("Volkswagen");
                    }
                });
                ford.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Smarq = "13";
                        marq.setText("Ford");
                        mod.setEnabled(true);
                    }
                });
                peugeot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mod.setEnabled(true);
                        Smarq = "263";
                        marq.setText("Peugeot");
                    }
                });
                dialog.show();
            }
        });
        // Tapping the picture or the add icon opens the same gallery chooser. The result arrives
        // in onActivityResult with SELECT_PICTURE.
        car_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"),
                        SELECT_PICTURE);

            }
        });
        addImage = (ImageView) findViewById(R.id.addImage);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"),
                        SELECT_PICTURE);
            }
        });
    }

    /**
     * Handles only successful gallery picks. It resolves the content URI to a file path, decodes a
     * downsampled bitmap, keeps its Base64 form for the next save and shows it as the picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
            if (requestCode == SELECT_PICTURE) {

                try {
                    Uri selectedImageUri = data.getData();

                    String[] projection = {MediaStore.MediaColumns.DATA};
                    // The DATA column maps the picked content URI to its file path. The activity
                    // manages this cursor's lifecycle.
                    Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                            null);
                    Log.d("filleee", String.valueOf(selectedImageUri));
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    // The query returns the picked item's row, and the cursor must be moved onto
                    // it before reading.
                    cursor.moveToFirst();

                    selectedImagePath = cursor.getString(column_index);
                    Log.d("fille", String.valueOf(selectedImagePath));
                    // Read the bounds first, then downsample by powers of two to about 500px
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without loading pixels, so
                    // bm is still null here.
                    options.inJustDecodeBounds = true;
                    Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
                    final int REQUIRED_SIZE = 500;
                    int scale = 1;
                    // The scale doubles while both sides, halved once more, stay at least 500. For
                    // 2000x1500: at scale 1, 1000 and 750 both pass and the scale becomes 2. At
                    // scale 2, 500 passes but 375 does not, so the scale stays 2.
                    while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                            && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                        scale *= 2;
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    // The second decode applies the sample size, so the 2000x1500 file loads as
                    // 1000x750.
                    bm = BitmapFactory.decodeFile(selectedImagePath, options);
                    // The encoded picture replaces newImage, so the next save sends it as vImage
                    // instead of a stored name.
                    newImage = encodeToBase64(bm);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bm);
                    car_image.setBackgroundDrawable(ob);
                    // Once a picture is shown, the hint text is hidden and the add icon is
                    // visible.
                    findViewById(R.id.textView).setVisibility(View.GONE);

                    addImage.setVisibility(View.VISIBLE);

                } catch (OutOfMemoryError e) {
                    // Memory runs out only during a decode or the encoding, so newImage and the
                    // shown picture keep their previous values.
                    Toast.makeText(getApplicationContext(), "Bitmap too large to be uploaded", Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * Compresses the bitmap to PNG and returns it as Base64 text, or null for a null bitmap, such
     * as a failed decode. PNG is lossless, so the quality of 90 has no effect. The DEFAULT flag
     * breaks the output into lines.
     */
    public static String encodeToBase64(Bitmap image) {
        // Asks for a garbage collection before the compressed bytes and the encoded string are
        // allocated.
        System.gc();
        String imageEncoded = null;
        if (image != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] b = baos.toByteArray();
            imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        }

        return imageEncoded;


    }

    /**
     * Wraps the base context so that Calligraphy applies its fonts to the views this screen
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back leaves the screen without sending any request.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
