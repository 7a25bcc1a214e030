/*
 * Shows the signed-in user's profile, with photo, rating, a tabbed pager and the side drawer, and
 * lets the user replace the photo from the camera or the gallery. onCreate looks up the Member for
 * the session id, loads its image with Picasso, and marks a notification as read when one was
 * passed in. A chosen photo comes back through onActivityResult, which decodes it, shows it, and
 * stores its Base64 text in newImage and its file path in selectedImagePath. ParseInBackground
 * then posts those fields on a worker thread and saves the image name the server returns into the
 * Member. Back closes the drawer first, otherwise it returns to the home screen.
 */
package pelvanix.com.karhbetna;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.karim.MaterialTabs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Parser.updateNotif;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.CallBack;
import pelvanix.com.karhbetna.Utils.ConnectionDetector;
import pelvanix.com.karhbetna.Utils.SessionManger;
import pelvanix.com.karhbetna.fragment.TabPagerAdapterProfile;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * activity pour la profil de l'utilisateur
 * */

public class ProfilActivity extends ActionBarActivity {
    private Drawer result;
    private Darwer_karhebtna drawer;
    private ViewPager pager;
    private TabPagerAdapterProfile adapter;
    private ImageView action;
    /**
     * newImage holds the Base64 text of the latest chosen photo and is read by the upload thread.
     * nImage is the image value stored on the Member.
     */
    private String retour,newImage,nImage;
    /**
     * Extra name that callers such as the notification list use to pass a notification id, and
     * that onCreate reads back.
     */
    public static String KEY_Notif;
    CircleImageView image ;
    private RelativeLayout rLayout;
    private int serverResponseCode;
    private ProgressDialog dialog;
    /**
     * File path of the chosen or captured photo, sent to the server as "path".
     */
    private String selectedImagePath;
    private ProgressBar progressBar ;
    private String serverResponseMessage;
    /**
     * The two request codes tell gallery results from camera results in onActivityResult.
     */
    private static final int SELECT_PICTURE = 0;
    private boolean is_connectingToInternet;
    private ConnectionDetector connectionDetector;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    SessionManger session ;
    private Uri fileUri; // file url to store image
    public static final String TAG = "pick photo from gallery";
    public static final int MEDIA_TYPE_IMAGE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        session = new SessionManger(this);
        drawer =new Darwer_karhebtna(this,session,toolbar);
        result = drawer.setDrawer();
        action = (ImageView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                result.openDrawer();
            }
        });
        // When the screen was opened from a notification, that id is sent with the updateNotif
        // tag. The task runs on its own and its result is not awaited.
        if (getIntent().getStringExtra(ProfilActivity.KEY_Notif)!=null) {
            ArrayList<NameValuePair> postParametersNotif = new ArrayList<NameValuePair>();
            postParametersNotif.add(new BasicNameValuePair("tag", AppConfig.updateNotif));
            postParametersNotif.add(new BasicNameValuePair("id", getIntent().getStringExtra(ProfilActivity.KEY_Notif)));
            updateNotif updateNotif = new updateNotif(postParametersNotif);
            updateNotif.execute();
        }
        rLayout =(RelativeLayout) findViewById(R.id.layout);
        //initialiser les tabs
        adapter = new TabPagerAdapterProfile(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        MaterialTabs tabs = (MaterialTabs) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        //si je vien de activity d ajout de voiture afficher le fragment de voiture dans tabs layout
        if (getIntent().getStringExtra(AddCarActivity.KEY_profil) != null) {

                retour = getIntent().getStringExtra(AddCarActivity.KEY_profil);
            if(retour.equals("voiture"))
                pager.setCurrentItem(3);
        }
        //************Afficheage de l image utilisateur**********//////////
        image = (CircleImageView)findViewById(R.id.profile_image);
        String id =session.getUserDetails().get("id");
        Member m = Member.getMember(id) ;
        nImage = m.vImage;
        String sDirPath;
        if(nImage.contains("https://"))
               sDirPath = nImage ;
        else
            sDirPath = AppConfig.URL_image + id + "/1_" + nImage;
         Picasso.with(this).load(sDirPath).into(image);



        // Converts 4dp to pixels for the current screen; at density 2.0 this gives 8 px, and the
        // cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        RatingBar ratingBar= (RatingBar) findViewById(R.id.ratingBar);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Layer 2 of the rating bar drawable is the filled-star progress layer, so only the filled
        // stars are tinted.
        stars.getDrawable(2).setColorFilter(this.getResources().getColor(R.color.bleu), PorterDuff.Mode.SRC_ATOP);
        // iRating is stored as text and must parse as a float, such as "3.5".
        ratingBar.setRating(Float.parseFloat(m.iRating));

        rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // The whole header layout opens the menu, but the popup is anchored to the camera
            // icon.
            PopupMenu popup = new PopupMenu(ProfilActivity.this, findViewById(R.id.camera));
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.photo_menu, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    //handle menu item click
                    if (item.getItemId() == R.id.take_photo) {
                        // Without a camera the toast is shown and the profile screen itself is
                        // closed.
                        if (!isDeviceSupportCamera()) {
                            Toast.makeText(getApplicationContext(),
                                    "Sorry! Your device doesn't support camera",
                                    Toast.LENGTH_LONG).show();
                            // closes this activity if the device doesn't have a camera
                            finish();
                            return true;
                        }
                        // here, Our intent open default camera app
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        // start the image capture Intent
                        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

                    } else if (item.getItemId() == R.id.load_photo) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // restrict the picker to images
                        intent.setType("image/*");

                        Intent chooser = Intent.createChooser(intent, "Select File");
                        // Both menu choices return through onActivityResult, told apart by their
                        // request codes.
                        startActivityForResult(chooser, SELECT_PICTURE);
                    }
                    return true;
                }
            });

            popup.show();
            }
        });

    }
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks change nothing and start no upload.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap thumbnail = null;
             if (requestCode == SELECT_PICTURE) {
                 // The gallery URI is resolved to a file path through the DATA column of the first
                 // row, since decodeFile needs a path.
                 Uri selectedImageUri = data.getData();
                 String[] projection = { MediaStore.MediaColumns.DATA };
                 Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                         null);
                 int column_index = cursor
                         .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                 cursor.moveToFirst();
                 selectedImagePath = cursor.getString(column_index);

                 BitmapFactory.Options options=new BitmapFactory.Options();
                 // Bounds-only pass: nothing is allocated, and only outWidth and outHeight are
                 // filled in.
                 options.inJustDecodeBounds=true;
                 Bitmap bm=BitmapFactory.decodeFile(selectedImagePath, options);
                 // Calculate inSampleSize
                 final int REQUIRED_SIZE = 500;
                 int scale = 1;
                 // The scale doubles while halving once more keeps both sides at least 500. For
                 // 2000x1500, scale 1 gives 1000x750 at half size, so scale becomes 2. At scale 2
                 // the half size is 500x375, which fails, so the bitmap is decoded at 1000x750.
                 while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                         && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                     scale *= 2;
                 // Decode bitmap with inSampleSize set
                 options.inSampleSize = scale;
                 options.inJustDecodeBounds = false;
                 bm=BitmapFactory.decodeFile(selectedImagePath, options);

                 image.setImageBitmap(bm);
                 newImage = encodeToBase64(bm);
             }


            else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

                    // The camera result is read from the "data" extra, compressed as JPEG at
                    // quality 90, and written to a file in external storage named by the current
                    // time in milliseconds.
                    thumbnail = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    assert thumbnail != null;
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    //get path to create file in the external storage
                     File destination = new File(Environment.getExternalStorageDirectory(),
                             System.currentTimeMillis() + ".jpg");

                     // set path to image selected
                     selectedImagePath = destination.toString();

                     // Now lets create the file
                    FileOutputStream fo;
                    try {
                        destination.createNewFile();
                         fo = new FileOutputStream(destination);
                        // Write errors are only printed; the path is kept and the bitmap is still
                        // shown and uploaded.
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                 image.setImageBitmap(thumbnail);

                 newImage = encodeToBase64(thumbnail);
                    }
            // Both sources reach this point after decoding; the upload starts only when the device
            // reports a connection, and its callback ignores the outcome.
            connectionDetector = new ConnectionDetector(this);
            is_connectingToInternet = connectionDetector.isConnectingToInternet();
            if (is_connectingToInternet) {

                    // upload the image on server
                    ParseInBackground(new CallBack() {
                        @Override
                        public void onRequestComplete(Exception result) {}
                    });

            } else {
                Toast.makeText(getApplicationContext(), "Pas de connexion internet", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality value 90 has no effect.
     * Base64.DEFAULT inserts line breaks into the encoded text.
     */
    public static String encodeToBase64(Bitmap image) {
        System.gc();
        if(image == null)
            return null;

        else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            byte[] b = stream.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        }

    }

    /**
     * The user id is read on the calling thread. newImage and selectedImagePath are read later,
     * when the worker thread builds the request.
     */
    public void ParseInBackground(final CallBack callBack) {
        session = new SessionManger(getApplicationContext());
        final String id = session.getUserDetails().get("id");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A Looper on this worker thread is needed before its Toasts and its Handler can
                // be created.
                Looper.prepare();
                InputStream is = null;
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(AppConfig.FILE_UPLOAD_URL);
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("path", selectedImagePath));
                postParameters.add(new BasicNameValuePair("id", id));
                postParameters.add(new BasicNameValuePair("image", newImage));
                String result = null;
                try {
                    // If form encoding fails the post is sent without a body; the error is only
                    // printed.
                    httppost.setEntity(new UrlEncodedFormEntity(postParameters));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Exception exception = null;
                try {
                    is = httpclient.execute(httppost).getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                    Log.d("messss", result);
                    JSONObject jObj = null;
                    // The reply must be a JSON object with "message" and "image". Any network,
                    // parse or missing-key failure lands in the single catch below, which shows a
                    // connection toast.
                    jObj = new JSONObject(result);

                    String errorMsg = jObj.getString("message");
                    Toast.makeText(getApplicationContext(),errorMsg , Toast.LENGTH_LONG).show();
                    // The Member is updated only after a full reply, so the next onCreate builds
                    // the photo URL from the new image name.
                    Member m = Member.getMember(id) ;
                    m.vImage = jObj.getString("image");
                    m.save();
                } catch (Exception e) {
                    exception = e;
                    Toast.makeText(getApplicationContext(), "problème de connexion au serveur", Toast.LENGTH_LONG).show();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e2) {
                            exception = e2;
                        }
                    }
                }
                // The callback runs on this worker thread with the last exception, or null when
                // everything succeeded.
                callBack.onRequestComplete(exception);
                // A toast shown from this thread is drawn and hidden through its queue, so the
                // Looper quits once a long toast has had its time, and the thread then ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                Looper.loop();

            }
        });
        thread.start();
    }
    /**
     * b outton back
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it opens HomeActivity with CLEAR_TOP, which
        // removes screens stacked above an existing home instance, and finishes this one.
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * change the font of the whole application
     * */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
