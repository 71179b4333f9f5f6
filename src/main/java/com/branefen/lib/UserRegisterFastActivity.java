/*
 * Fast-registration screen: it takes a generated username and password from the launching Intent,
 * shows them in two edit fields, and when the enter-game button is pressed returns them to the
 * caller with RESCODE_FASTLOGIN. When the platform's cType equals CTYPE_TW, the enter button
 * starts disabled and the check toggle must be selected to enable it. The agreement text views
 * open the user-agreement page in WebViewActivity. On the first onPause the window's decor view is
 * rendered into a PNG in the app's files directory.
 */
package com.branefen.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branefen.http.Urls;
import com.branefen.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

//快速注册界面
public class UserRegisterFastActivity extends BaseActivity {
    private String userName = "";
    private String passWord = "";
    private Button btnEnterGame;
    GamePlatform platform;
    private EditText edtUserName;
    private EditText edtPassWord;
    private TextView reginserAgreement;
    private TextView readAgreement;
    private Button check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("gamesdk_fast_register");
        Intent intent = getIntent();
        platform = GamePlatform.getInstance();
        // These extras are the values returned in onClick, because the edit fields' text is never
        // read back.
        userName = intent.getStringExtra(Constants.INTENT_NAME);
        passWord = intent.getStringExtra(Constants.INTENT_PWD);
        // setViews must run before the setText calls below, since it assigns edtUserName and
        // edtPassWord.
        setViews();
        edtUserName.setText(userName);
        edtPassWord.setText(passWord);
    }

    private void setViews() {
        btnEnterGame = (Button) findViewById("gamesdk_btn_gamesdk_entergame");
        edtUserName = (EditText) findViewById("gamesdk_fastregister_username");
        edtPassWord = (EditText) findViewById("gamesdk_fastregister_password");
        reginserAgreement = (TextView) findViewById("gamesdk_fastregister_agreement");
        btnEnterGame.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        btnEnterGame.setOnClickListener(this);
        reginserAgreement.setOnClickListener(this);
        readAgreement = (TextView) findViewById("gamesdk_fastregister_readagreement");
        check = (Button) findViewById("gamesdk_fastregister_check");
        // Sets up the agreement gate: the enter button stays disabled until check is selected, and
        // readAgreement gets a click listener only in this branch.
        if(GamePlatform.CTYPE_TW.equals(platform.getcType())){
            check.setVisibility(View.VISIBLE);
            btnEnterGame.setEnabled(false);
            check.setOnClickListener(this);
            readAgreement.setOnClickListener(this);
            reginserAgreement.setTextColor(Color.argb(255,36,185,240));
        }
        // In every other cType, the check's parent container is hidden with it, and btnEnterGame
        // keeps its default enabled state.
        if(!GamePlatform.CTYPE_TW.equals(platform.getcType()))
            ((View)check.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnEnterGame) {
            Intent intent = getIntent();
            // The launching Intent is reused, so its original extras travel back alongside the
            // credentials.
            intent.putExtra(Constants.PARMNAME_USERNAME, userName);
            intent.putExtra(Constants.PARMNAME_PASSWORD, passWord);
            setResult(Constants.RESCODE_FASTLOGIN, intent);
            finish();
        }else if(v == reginserAgreement || v == readAgreement){
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra( Constants.INTENT_WEBURL , Urls.BASE_WEB_URL+ Urls.URL_USERAGREE);
            startActivity(intent);
        }else if(v == check){
            // The enabled state of the enter button follows the selection, so unticking the check
            // disables entry again.
            boolean sel = !check.isSelected();
            check.setSelected(sel);
            btnEnterGame.setEnabled(sel);
        }
    }

    /**
     * The flag is set before the capture is attempted, so the capture runs at most once per
     * activity instance, even if it throws.
     */
    private boolean isSave = false;
    @Override
    protected void onPause() {
        super.onPause();
        if (isSave) return ;
        isSave = true;
        try {
            Bitmap bm = getBitmapFromView(getWindow().getDecorView());
            // The file is named by the current time in milliseconds, so captures from later
            // instances go to distinct files.
            File shot = new File(getFilesDir(), System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the view has no size yet (width or height is 0) or when drawing throws;
     * otherwise it returns an ARGB_8888 bitmap with the view's dimensions.
     */
    private Bitmap getBitmapFromView(View view){
        Bitmap bitmap = null;
        try {
            int w = view.getWidth();
            int h = view.getHeight();
            if (w == 0 || h == 0)
                return bitmap;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view is laid out at origin with its current size before it is drawn onto the
            // canvas.
            view.layout(0,0,w,h);
            view.draw(canvas);
        }catch (Exception e){
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }
}
