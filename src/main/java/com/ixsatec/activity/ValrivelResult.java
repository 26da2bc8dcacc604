/*
 * Shows the result page after a line drawing is finished: it sizes the preview and buttons from
 * the screen size, reads the saved signature, and shows the stroke count and drawing time from the
 * shared Valrivel state. A background MessageLoopThread polls two flags every 100 ms and turns
 * them into messages for messageHandler: pendingMessage becomes what 2 once a signature is known,
 * and outOfMemory becomes what 404 after a two-second wait. generateResult composes the share
 * poster with renderShareImage and puts it into the preview, while huifang, save and the two
 * signature dialogs hand work to other activities, listeners and App. onCreate, onResume,
 * layoutViews and generateResult check Valrivel.baseBitmap for null first and set outOfMemory
 * instead of drawing.
 */
package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import app.valrivel.ui.NameSaveListener;
import app.valrivel.ui.NameSaveRefreshListener;
import app.valrivel.ui.ResultFinishHandler;
import app.valrivel.ui.ShareResultListener;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.zyao89.view.zloading.ZLoadingDialog;
import model.BrushSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Most state is public fields, shared with the listener and handler objects that are built with
 * this activity; the static flags goHome and active outlive the instance and are reset in
 * onCreate.
 */
@SuppressLint("ResourceType")
public class ValrivelResult extends BaseActivity   {

    public static long timestamp;

    /**
     * Copied from the App singleton in onCreate; layoutViews derives every view size from these
     * two values.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * First line of name.txt, or empty; it is the name drawn after the title label in the share
     * poster and the prefill of both signature dialogs.
     */
    public String signature = "";

    public int nodrawCount = 0;

    ////////////////////////////////////////////////////////////
    public ImageButton resultImage;

    /**
     * Composed poster from generateResult; null until then, so layoutViews first gives the preview
     * no image. Recycled in onDestroy.
     */
    public Bitmap resultBitmap = null;

    @Override
    public void onPause(){
        // The decrement pairs with the increment in onResume; the guard keeps App.pendingCount
        // from going below zero if a pause arrives without a matching resume.
        super.onPause();
        MobclickAgent.onPause(this);
        if (App.pendingCount > 0) {
            --App.pendingCount;
        }
    }

    @Override
    public void onDestroy() {
        // Recycle only an image that exists and is still live, so the composed poster's pixels are
        // freed as soon as the page is destroyed.
        if (resultBitmap != null) {
            if (!resultBitmap.isRecycled()){
                resultBitmap.recycle();
            }
        }
        // Clearing running ends the MessageLoopThread at its next check, at most about 100 ms
        // later, so it stops posting for a page that is gone.
        running = false;
        active = false;
        UMShareAPI.get(this).release();
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }


    /**
     * Volatile because the loop thread reads it while the UI thread sets and clears it; without
     * that the loop might never see it turn false.
     */
    public volatile boolean running = false;
    /**
     * 1 asks the loop thread to post message 2 once; the thread resets it to 0 after posting. Set
     * in onCreate when a signature is already saved.
     */
    public int pendingMessage = 0;
    /** The platform of the last share: 1 and 2 WeChat, 3 QQ, 4 Qzone. */
    public int shareType;
    /**
     * Set on the UI thread whenever baseBitmap is missing; the loop thread sleeps 2 s, posts
     * message 404 and clears it, so one report leads to one message.
     */
    public boolean outOfMemory = false;

    @Override
    public void onResume(){
        App.restartIfNeeded();
        super.onResume();

        App.getInstance().setScreenBrightness(this);
        MobclickAgent.onResume(this);
        // Counts this page as resumed; onPause undoes it.
        ++App.pendingCount;

        // baseBitmap can be gone when the page comes back; setting the flag lets a running loop
        // thread post 404 two seconds later.
        if (Valrivel.baseBitmap == null){
            App.getInstance().showToast(ValrivelResult.this,"手机内存不足，退出页面");
            outOfMemory = true;
        }

    }

    /**
     * Copied from Valrivel.totalStrokes in onCreate; the statistics label and the poster footer
     * both read this copy.
     */
    public int strokeCount = 0;

    public String note = "";
    public long lastClickTime = 0;

    /*
    键盘 KeyDown 事件处理方法
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //捕获返回键按下的事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Routed through back(null) so the key and the on-screen button finish with the same
            // slide animation; returning true keeps the default handling from also finishing the
            // page.
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the controller built by setupGuide.
     */
    public Controller guide;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        // Playback is started with request code 3 from huifang, but its result is not used here;
        // only the base class receives it.
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Static, so it survives finish(): home sets it true and onCreate resets it to false.
     */
    public static boolean goHome = false;

    public int drawCount = 0;

    public long currentTime = 0;

    @Override
    public void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);

        // 取消窗口默认背景
        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_gougaoresult);

        // 屏幕高度为 1917 时重新获取屏幕尺寸
        if (App.getInstance().screenHeight == 1917){
            App.getInstance().updateScreenSize(this);
        }

        //得到屏幕的宽度和高度
        screenWidth = App.getInstance().screenWidth;
        screenHeight = App.getInstance().screenHeight;

        App.restartIfNeeded();

        // Registers the page with App; onDestroy removes it again.
        App.getInstance().addActivity(this);

        // Without baseBitmap, nothing is laid out. The loop thread still starts, so the flag
        // closes the page 2 s after the toast.
        if (Valrivel.baseBitmap == null){
            App.getInstance().showToast(ValrivelResult.this,"手机内存不足，退出页面");
            outOfMemory = true;
            running = true;
            new MessageLoopThread().start();
            return;
        }

        // Per-draft folder; huifang looks for c.txt in it to decide whether to load saved stroke
        // records.
        saveDir = Index.getFilesRoot() + "//valrivel/" +  Index.currentDraftId + "/";

        goHome = false;

        active = true;

        strokeCount =  Valrivel.totalStrokes;

        // Sizes the views before the signature is known; resultBitmap is still null here, so the
        // preview starts empty.
        layoutViews();

        signature = "";

        // Only the first line is used; a missing file, an empty file or a read error all leave
        // signature empty, which opens the name dialog below.
        File file = new File(Index.getFilesRoot() + "//name/" + "name" + ".txt");   //存放数据

        if (file.exists()){
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(Index.getFilesRoot() + "//name/" + "name" + ".txt"), "UTF8");
                // 建立一个输入流对象reader
                BufferedReader br = new BufferedReader(reader);
                try {
                    String line = br.readLine();

                    if (line != null){
                        signature = line;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reader.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final EditText input;

        input = new EditText(this);

        // Not cancelable, so the page waits for OK; NameSaveRefreshListener receives the input
        // view to read the typed name.
        nameDialogBuilder = new AlertDialog.Builder(this);
        nameDialogBuilder.setTitle("请输入您的签名")
                .setIcon(R.drawable.logosmall)//设置标题的图片
                .setView(input)//设置输入框
                .setCancelable(false);//设置参数
        nameDialogBuilder.setPositiveButton("确定", new NameSaveRefreshListener(this, input));

        input.setText(signature);
        // Empty signature: ask for a name first. Otherwise the loop thread is told to post message
        // 2 about 20 ms after it starts.
        if (signature.equals("")){
            nameDialogBuilder.show();
        }
        else{
            pendingMessage = 1;
        }

        // Must be set before the thread starts, or its while loop would exit at once and neither
        // flag would ever be posted.
        running = true;

        new MessageLoopThread().start();

        HashMap<String, String> event_param = new HashMap<>();
        event_param.put("kind",  Index.currentDraftId + "");
        MobclickAgent.onEvent(this,"gougaoresult");

    }

    public AlertDialog.Builder nameDialogBuilder;

    /**
     * Sizes the preview and the bottom buttons from the screen size and fills the statistics
     * label; it builds no bitmap and reads only baseBitmap's dimensions.
     */
    public void layoutViews(){

        if (Valrivel.baseBitmap == null){
            App.getInstance().showToast(ValrivelResult.this,"手机内存不足，退出页面");
            outOfMemory = true;
            return;
        }

        resultImage = ((ImageButton) findViewById(R.id.result));
        resultImage.setImageBitmap(resultBitmap);

        ViewGroup.LayoutParams layoutParams = resultImage.getLayoutParams();

        layoutParams.width  = screenWidth;
        // Starts from a box as wide as the screen and 2.65 times as tall, then shrinks one side to
        // match the framed image's aspect ratio.
        layoutParams.height = layoutParams.width * 265 / 100;

        // The border is 2.5% of the bitmap width per side, and the ratio adds half the framed
        // width below the drawing for the caption area. For a 1000×1500 bitmap: border 25, ratio
        // 1050 / (1500 + 50 + 525) ≈ 0.506.
        int border = (Valrivel.baseBitmap.getWidth() * 5) / 200;
        float screenRatio = (float)(Valrivel.baseBitmap.getWidth()+2*border) / (float)(Valrivel.baseBitmap.getHeight()+2*border+ (int) ((Valrivel.baseBitmap.getWidth()+2*border) * 0.5));

        float lw = layoutParams.width;
        float lh = layoutParams.height;
        // Too wide: narrow to the ratio, else shorten. On a 1080-pixel screen the box is
        // 1080×2862; 0.377 < 0.506, so the height becomes 1080 / 0.506 ≈ 2134.
        if (lw/lh >= screenRatio){
            layoutParams.width = (int)(lh * screenRatio);
        }
        else{
            layoutParams.height = (int)(lw / screenRatio);
        }

        resultImage.setLayoutParams(layoutParams);
        resultImage.setMaxWidth(layoutParams.width);
        resultImage.setMaxHeight(layoutParams.height);

        ImageButton backBtn = (ImageButton) findViewById(R.id.back);
        ViewGroup.LayoutParams backParams = backBtn.getLayoutParams();
        // About one seventh of the screen width less a 2% margin; on a 1080×2340 screen this is
        // 154 − 21 = 133 wide by 187 high.
        backParams.width = screenWidth * 2 / 14 - screenWidth / 50;
        backParams.height = screenHeight * 8 / 100;

        //控制返回框比例
        float back_screenRatio = 1.5f;
        float back_lw = backParams.width;
        float back_lh = backParams.height;
        // Forces exactly a 1.5 width/height ratio by shrinking whichever side is in excess:
        // 133/187 ≈ 0.71 < 1.5, so the height becomes 133 / 1.5 → 88.
        if (back_lw/back_lh >= back_screenRatio){
            backParams.width = (int)(back_lh * back_screenRatio);
        }
        else{
            backParams.height = (int)(back_lw / back_screenRatio);
        }

        backBtn.setLayoutParams(backParams);
        backBtn.setMaxWidth(backParams.width);
        backBtn.setMaxHeight(backParams.height);

        ImageButton shareBtn = (ImageButton) findViewById(R.id.save);
        ImageButton replayBtn = (ImageButton) findViewById(R.id.huifang);
        ImageButton changeBtn = (ImageButton) findViewById(R.id.changeqianming);

        ViewGroup.LayoutParams shareParams = shareBtn.getLayoutParams();
        // Three fourteenths of the width less a 1% margin; on 1080×2340 this gives 231 − 10 = 221
        // wide and 187 high, then the 2.2 ratio makes it 221 / 2.2 → 100 high.
        shareParams.width = screenWidth * 3 / 14 - screenWidth / 100;
        shareParams.height = screenHeight * 8 / 100;

        float screenRatio2 = 2.2f;
        float lw2 = shareParams.width;
        float lh2 = shareParams.height;

        if (lw2/lh2 >= screenRatio2){
            shareParams.width = (int)(lh2 * screenRatio2);
        }
        else{
            shareParams.height = (int)(lw2 / screenRatio2);
        }

        shareBtn.setLayoutParams(shareParams);
        shareBtn.setMaxWidth(shareParams.width);
        shareBtn.setMaxHeight(shareParams.height);

        // The replay and signature buttons receive the same LayoutParams object as the share
        // button, so all three have one size and a change to that object affects all of them.
        replayBtn.setLayoutParams(shareParams);
        replayBtn.setMaxWidth(shareParams.width);
        replayBtn.setMaxHeight(shareParams.height);

        changeBtn.setLayoutParams(shareParams);
        changeBtn.setMaxWidth(shareParams.width);
        changeBtn.setMaxHeight(shareParams.height);

        TextView  myLabel = ( TextView )findViewById(R.id.myTextView);

        String heji = "";
        // useTime is in milliseconds. Under an hour, minutes are rounded (90000 -> 2分钟).
        // Otherwise whole hours are shown plus rounded minutes (5400000 -> 1小时30分钟).
        if (Valrivel.useTime < 3600000){
            heji += "" + Math.round((float) Valrivel.useTime / 60000.0f) + "分钟";
        }
        else{
            heji += "" + Valrivel.useTime / 3600000 + "小时";
            heji += "" + Math.round((float) (Valrivel.useTime % 3600000)/ 60000.0f) + "分钟";
        }

        String s = "";
        // Below 200 strokes two lines are shown; at 200 or more a third line invites sharing.
        if (strokeCount < 200){
            s = "您的绘画总笔数：" + strokeCount + "笔\r\n总作画时长:" + heji;
        }else{
            s = "您的绘画总笔数：" + strokeCount + "笔\n总作画时长:" + heji + "\n分享给朋友，让大家看看你的杰作！";
        }
        myLabel.setText(s);

    }

    /**
     * Draws the share poster onto a new ARGB_8888 bitmap: the drawing in a white frame, a divider,
     * a QR panel, text rows to the right of the QR code and a footer row. Each text is rendered to
     * its own bitmap by App.textToBitmap and scaled to a fraction of the QR code height ttt,
     * keeping its aspect ratio. generateResult passes the signature as mainTitle, the painter name
     * as score, "1%" as hint, and duration, stroke count and date as notice_1, notice_2 and
     * notice_0.
     */
    public final Bitmap renderShareImage(String mainTitle,String score,String hint,String notice_1,String notice_2,String notice_0){

        Bitmap src1 = Valrivel.baseBitmap;
        int bgW1 = src1.getWidth();
        int bgH1 = src1.getHeight();

        // Narrow drawings get an 800-wide slot with the height scaled to match: a 600×900 bitmap
        // takes an 800×1200 slot, and drawBitmap enlarges it into that slot.
        if (bgW1 < 800){
            bgH1 = bgH1 * 800 / src1.getWidth();
            bgW1 = 800;
        }

        // ks is a 2.5% margin; the canvas adds ks on each side plus 0.45 of its width for the
        // panels below. For 1000×1500: ks 25, tW 1050, tH = (int)(472.5 + 1500 + 50) = 2022.
        int ks = bgW1 * 5 / 200;
        int tW = bgW1 + 2 * ks;
        int tH = (int) (tW * 0.45 + bgH1 + 2 * ks);

        Bitmap tiBitmap = Bitmap.createBitmap( tW, tH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tiBitmap);
        Paint pt = new Paint();
        pt.setAlpha(0XFF);
        pt.setAntiAlias(true);
        pt.setDither(true);
        pt.setFilterBitmap(true);

        canvas.drawColor(getResources().getColor(R.color.colorBg));

        int  bitmapWidth0 = src1.getWidth();
        int  bitmapHeight0 = src1.getHeight();

        // The source rectangle uses baseBitmap's size for both layers, so backupBitmap is read
        // over that same region and both scale into the same framed slot.
        Rect dst0 = new Rect(0,0,bitmapWidth0,bitmapHeight0);

        Rect dst2 = new Rect(ks,ks,tW - ks,bgH1 + ks);
        pt.setColor(Color.WHITE);
        // White fill first, so transparent areas of the two layers show white instead of the
        // background colour; backupBitmap is then drawn under baseBitmap.
        canvas.drawRect(dst2, pt);
        canvas.drawBitmap(Valrivel.backupBitmap, dst0, dst2, pt);
        canvas.drawBitmap(Valrivel.baseBitmap, dst0, dst2, pt);

        ////////////////////////////////分隔线

        Bitmap src2 = BitmapFactory.decodeResource(getResources(), R.drawable.finishline);
        int  bitmapWidth2 = src2.getWidth();
        int  bitmapHeight2 = src2.getHeight();
        Rect dst_2 = new Rect(0,0,bitmapWidth2,bitmapHeight2);

        int bgW2 = tW;
        // The divider is stretched to the full canvas width with its height scaled to keep the
        // aspect, and starts 1.5 ks below the drawing.
        int bgH2 = src2.getHeight() * tW / src2.getWidth();
        Rect dst_22 = new Rect(0,bgH1 + 3*ks/2,bgW2,bgH2 + bgH1 + 3 * ks / 2);

        canvas.drawBitmap(src2, dst_2, dst_22, pt);

        ////////////////////////////////扫码处理

        Bitmap src3 = BitmapFactory.decodeResource(getResources(), R.drawable.erweima_bg);

        int  bitmapWidth3 = src3.getWidth();
        int  bitmapHeight3 = src3.getHeight();
        Rect dst_3 = new Rect(0,0,bitmapWidth3,bitmapHeight3);

        // xf is the QR panel height, scaled from its resource so its width spans tW − 2ks; the
        // panel starts 2 ks below the drawing plus the divider height.
        int xf = src3.getHeight() * (tW - 2*ks)/ src3.getWidth();
        int qrBgTop = bgH1 + 2*ks + bgH2;
        int qrBgBottom = qrBgTop + xf;

        Rect dst_34 = new Rect(ks, qrBgTop, tW-ks, qrBgBottom);
        canvas.drawBitmap(src3, dst_3, dst_34, pt);

        /////////////////////////////////////////////////////
        // 载入 二维码
        /////////////////////////////////////////////////////

        Bitmap src4 = BitmapFactory.decodeResource(getResources(), R.drawable.erweima);

        int  bitmapWidth4 = src4.getWidth();
        int  bitmapHeight4 = src4.getHeight();
        Rect dst_4 = new Rect(0,0,bitmapWidth4,bitmapHeight4);

        // The QR code is one fifth of the canvas width; ttt, its scaled height, sets the size of
        // every text on the poster. qrOffset moves it one twelfth of the panel height down.
        int qrWidth = tW / 5;
        int ttt =  src4.getHeight() * qrWidth / src4.getWidth();
        int qrOffset = xf / 12;
        int QR_top = qrBgTop + qrOffset;

        Rect dst_44 = new Rect(2*ks, QR_top, 2 * ks + qrWidth, QR_top + ttt);
        canvas.drawBitmap(src4, dst_4, dst_44, pt);

        ///////////////////////////////////////////////////////////

        int textLeft = qrWidth + 3 * ks;

        String str_title = "勾线者：";

        Bitmap  bitmapWRT = App.getInstance().textToBitmap(str_title + mainTitle,getResources().getColor(R.color.colorZuozhe),0);

        int  bitmapWidthWRT = bitmapWRT.getWidth();
        int  bitmapHeightWRT = bitmapWRT.getHeight();
        Rect dst_WRT = new Rect(0,0,bitmapWidthWRT,bitmapHeightWRT);

        // The title row is a third of ttt high and starts ks below the QR code's top; its width
        // follows the text bitmap's aspect.
        int ttt4 =ttt /3 ;

        int QR_width = bitmapWRT.getWidth() * ttt4 / bitmapWRT.getHeight();

        int text_top = bgH1 + 3*ks + bgH2 + qrOffset;
        Rect dst_WRT2 = new Rect(textLeft, text_top, QR_width + textLeft, ttt4 + text_top);

        canvas.drawBitmap(bitmapWRT,dst_WRT,dst_WRT2,pt);

        ///////////////////////////////////////////////////////////

        String str_title5 = "的艺术天赋与";

        Bitmap  bitmapWRT5 = App.getInstance().textToBitmap(str_title5,getResources().getColor(R.color.colorYishu),0);

        int  bitmapWidthWRT5 = bitmapWRT5.getWidth();
        int  bitmapHeightWRT5 = bitmapWRT5.getHeight();
        Rect dst_WRT5 = new Rect(0,0,bitmapWidthWRT5,bitmapHeightWRT5);

        int smallTextHeight = ttt / 4;
        int QR_width5 = bitmapWRT5.getWidth() * smallTextHeight / bitmapWRT5.getHeight();

        // lineTop is ks above qrBgTop; the small texts of the row end at rowBottom = rowTop + ttt
        // and start at 75% of it, so each is ttt/4 high.
        int lineTop = bgH1 + ks + bgH2;
        int rowTop = lineTop + qrOffset;
        int smallTextTop = rowTop + ttt * 75 / 100;
        int talentRight = QR_width5 + textLeft;
        int rowBottom = rowTop + ttt;

        Rect dst_WRT6 = new Rect(textLeft, smallTextTop, talentRight, rowBottom);

        canvas.drawBitmap(bitmapWRT5,dst_WRT5,dst_WRT6,pt);

        ///////////////////////////////////////////////////////////

        Bitmap  bitmapWRT2 = App.getInstance().textToBitmap(score,getResources().getColor(R.color.colorName),0);

        int  bitmapWidthWRT2 = bitmapWRT2.getWidth();
        int  bitmapHeightWRT2 = bitmapWRT2.getHeight();
        Rect dst_WRT3 = new Rect(0,0,bitmapWidthWRT2,bitmapHeightWRT2);

        int nameTextHeight = ttt * 2 / 5;
        int QR_width2 = bitmapWRT2.getWidth() * nameTextHeight / bitmapWRT2.getHeight();

        // 名字过长时按最大宽度缩放
        int nameWidth = qrWidth;
        int nameHeight;
        if (QR_width2 > nameWidth){
            nameHeight = bitmapWRT2.getHeight() * nameWidth / bitmapWRT2.getWidth();
        }
        else{
            nameWidth = QR_width2;
            nameHeight = nameTextHeight;
        }

        int halfKs = ks / 2;
        // The name is bottom-aligned at nameBottom and starts half a margin right of the small
        // text, so a shortened name keeps the same bottom edge.
        int nameBottom = lineTop + xf / 10 + ttt;
        int nameRight = talentRight + nameWidth;

        Rect dst_WRT4 = new Rect(talentRight + halfKs, nameBottom - nameHeight,
                nameRight + halfKs, nameBottom);

        canvas.drawBitmap(bitmapWRT2,dst_WRT3,dst_WRT4,pt);

        ///////////////////////////////////////////////////////////

        String notice_0_text = "仅相差" ;

        Bitmap  bitmap_notice_0 = App.getInstance().textToBitmap(notice_0_text,getResources().getColor(R.color.colorYishu),0);

        int  bitmapWidth5 = bitmap_notice_0.getWidth();
        int  bitmapHeight5 = bitmap_notice_0.getHeight();
        Rect dst_notice5 = new Rect(0,0,bitmapWidth5,bitmapHeight5);

        // differRight is where the next text begins; the hint is placed after this label with a
        // 1.5 ks gap.
        int differRight = nameRight + bitmap_notice_0.getWidth() * smallTextHeight / bitmap_notice_0.getHeight();

        Rect dst_notice6 = new Rect(nameRight + ks, smallTextTop,
                differRight + ks, rowBottom);

        canvas.drawBitmap(bitmap_notice_0,dst_notice5,dst_notice6,pt);

        ///////////////////////////////////////////////////////////

        Bitmap  bitmapHint = App.getInstance().textToBitmap(hint,getResources().getColor(R.color.colorName),0);

        int  bitmapWidthHint = bitmapHint.getWidth();
        int  bitmapHeightHint = bitmapHint.getHeight();
        Rect dst_hint = new Rect(0,0,bitmapWidthHint,bitmapHeightHint);

        int hintWidth = bitmapHint.getWidth() * nameTextHeight / bitmapHint.getHeight();
        // The hint band runs from 60% to 100% of ttt below hintTop, which gives it the name height
        // ttt·2/5.
        int hintTop = lineTop + xf / 9;
        int hintTextTop = ttt * 60 / 100 + hintTop;

        canvas.drawBitmap(bitmapHint,dst_hint,
                new Rect(differRight + 3 * ks / 2, hintTextTop,
                        differRight + hintWidth + 3 * ks / 2, hintTop + ttt),pt);

        /////////////////////////////////////////////////////////////////////////

        Bitmap  bitmap_notice = App.getInstance().textToBitmap(notice_1,getResources().getColor(R.color.colorWhite),0);

        int  bitmapWidth6 = bitmap_notice.getWidth();
        int  bitmapHeight6 = bitmap_notice.getHeight();
        Rect dst_notice7 = new Rect(0,0,bitmapWidth6,bitmapHeight6);

        // Footer texts are ttt/4 high on one row 2 ks below the QR panel: duration at the left
        // margin, stroke count from a third of the width plus 3 ks, and the date right-aligned.
        int footHeight = ttt * 1 / 4;
        int QR_width7 = bitmap_notice.getWidth() * footHeight / bitmap_notice.getHeight();
        int footTop = qrBgBottom + 2 * ks;
        int footBottom = footTop + footHeight;

        canvas.drawBitmap(bitmap_notice,dst_notice7,
                new Rect(ks ,footTop,
                        QR_width7 + ks,
                        footBottom),pt);

        Bitmap  bitmap_jishu = App.getInstance().textToBitmap(notice_2,getResources().getColor(R.color.colorWhite),0);

        int  bitmapWidthWRT13 = bitmap_jishu.getWidth();
        int  bitmapHeightWRT13 = bitmap_jishu.getHeight();
        Rect dst_WRT13 = new Rect(0,0,bitmapWidthWRT13,bitmapHeightWRT13);

        int QR_width13 = bitmap_jishu.getWidth() * footHeight / bitmap_jishu.getHeight();
        int strokeLeft = tW / 3 + 3 * ks;

        Rect dst_WRT14 = new Rect(strokeLeft, footTop,
                QR_width13 + strokeLeft, footBottom);
        canvas.drawBitmap(bitmap_jishu,dst_WRT13,dst_WRT14,pt);

        /////////////////////////////////////////////////////////////////////////

        Bitmap  bitmap_date= App.getInstance().textToBitmap(notice_0,getResources().getColor(R.color.colorWhite),0);

        int  bitmapWidthWRT15 = bitmap_date.getWidth();
        int  bitmapHeightWRT15 = bitmap_date.getHeight();
        Rect dst_WRT15 = new Rect(0,0,bitmapWidthWRT15,bitmapHeightWRT15);

        // The date's left edge comes from its scaled width, so its right edge lands exactly on tW
        // − ks.
        int dateLeft = tW - ks - bitmap_date.getWidth() * footHeight / bitmap_date.getHeight();

        Rect dst_WRT16 = new Rect(dateLeft, footTop,
                tW - ks , footBottom);
        canvas.drawBitmap(bitmap_date,dst_WRT15,dst_WRT16,pt);

        return tiBitmap;

    }

    /**
     * Finishes with the leftward zoom pair; the back key calls it too. Unlike home, it leaves
     * goHome as it is.
     */
    public void back(View v){

        finish();
        overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright);
    }

    public boolean flag = false;

    /**
     * Opens a new signature dialog prefilled with the current signature; NameSaveListener handles
     * the entered text, while the first-run dialog in onCreate uses NameSaveRefreshListener.
     */
    public void changeqianming(View v){

        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入您的签名").setIcon(R.drawable.logosmall).setView(inputServer).setCancelable(false);
        builder.setPositiveButton("确定", new NameSaveListener(this, inputServer));

        inputServer.setText(signature);
        builder.show();

    }

    /**
     * Static entry point that builds the guide for a given page by calling its setupGuide.
     */
    public static Controller createGuide(ValrivelResult result) {
        return result.setupGuide();
    }

    /**
     * Builds a one-page guide highlighting the replay button with 500 ms fades in and out, stores
     * the controller in guide and returns it without calling show on it; the label with a show
     * count of 1 limits the guide to one showing under that label.
     */
    public final Controller setupGuide() {

        ImageButton imageButton = (ImageButton) findViewById(R.id.huifang);

        AlphaAnimation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(500);
        enterAnimation.setFillAfter(true);

        AlphaAnimation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(500);
        exitAnimation.setFillAfter(true);

        Builder builder = NewbieGuide.with(this);
        builder.setLabel("gougaoresult");
        builder.setShowCounts(1);

        GuidePage options = GuidePage.newInstance();
        options.addHighLight(imageButton);
        // Set the menu layout on Guide
        options.setLayoutRes(R.layout.view_guide_valrivel_playback, new int[]{});
        options.setEnterAnimation(enterAnimation);
        options.setExitAnimation(exitAnimation);
        builder.addGuidePage(options);
        guide = builder.build();

        return guide;

    }

    public long lastPlaybackClick = 0;

    public void huifang(View v) {

        // Ignores taps within 1 s of the last accepted one; abs treats a clock step back of under
        // 1 s the same way.
        if (Math.abs(System.currentTimeMillis() - lastPlaybackClick) < 1000) {
            return;
        }

        lastPlaybackClick = System.currentTimeMillis();

        // With c.txt in the draft folder, saved records are loaded through App.loadRecords;
        // otherwise playback starts from a new empty list. Strokes from Valrivel.actionList are
        // then appended after whatever strokeList holds.
        File file_test = new File(saveDir + "c.txt");   // 打开对应文件夹 读取记录
        if (file_test.exists()) {
            App.getInstance().loadRecords(this, null, saveDir, false);

        } else {
            ValrivelPlayBack.strokeList = new ArrayList<BrushSettings>();
        }

        if (Valrivel.actionList != null){
            if (Valrivel.actionList.size() > 0){
                for (BrushSettings k: Valrivel.actionList
                     ) {
                    ValrivelPlayBack.strokeList.add(k);
                }
            }
        }

        HashMap<String, String> event_param = new HashMap<>();
        event_param.put("kind", "self");
        MobclickAgent.onEvent(this, "gxhf", event_param);

        // Playback gets a mutable ARGB_8888 copy of originalBitmap, so drawing on it leaves the
        // original untouched; bgMode 2 and strokeCount −1 are values set for ValrivelPlayBack.
        ValrivelPlayBack.cachedBitmap = Valrivel.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ValrivelPlayBack.bgMode = 2;

        ValrivelPlayBack.strokeCount = -1;

        Intent intent = new Intent(this,ValrivelPlayBack.class);
        // Request code 3; onActivityResult passes the result to the base class only.
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    }

    /**
     * Fills resultBitmap with the share poster and shows it in the preview; resultImage must
     * already be set by layoutViews.
     */
    public void generateResult()
    {
        if (Valrivel.baseBitmap == null){
            App.getInstance().showToast(ValrivelResult.this,"手机内存不足，退出页面");
            outOfMemory = true;
            return;
        }

        String otherpeople = "达·芬奇";

        // 标记文件夹已存在时随机选取一位画家
        File file_2f = new File(Index.getFilesRoot() + "//1f");
        // On the first call the 1f folder is missing, so the default name stays and the folder is
        // created; later calls pick at random. Math.random() * 20 gives 0–19: the first name has
        // weight 3 in 20, the next five 2 each, the last seven 1 each.
        if (file_2f.exists()){
            int randomIndex = (int) (Math.random() * 20);
            switch (randomIndex){
                case 0: case 1:case 2:
                    otherpeople = "宫崎骏";
                    break;
                case 3: case 4:
                    otherpeople = "新海诚";
                    break;
                case 5: case 6:
                    otherpeople = "梵高";
                    break;
                case 7: case 8:
                    otherpeople = "达·芬奇";
                    break;
                case 9: case 10:
                    otherpeople = "徐悲鸿";
                    break;
                case 11: case 12:
                    otherpeople = "张大千";
                    break;
                case 13:
                    otherpeople = "莫奈";
                    break;
                case 14:
                    otherpeople = "伦勃朗";
                    break;
                case 15:
                    otherpeople = "毕加索";
                    break;
                case 16:
                    otherpeople = "米开朗基罗";
                    break;
                case 17:
                    otherpeople = "吴道子";
                    break;
                case 18:
                    otherpeople = "顾恺之";
                    break;
                case 19:
                    otherpeople = "保罗·塞尚";
                    break;
                default:
                    otherpeople = "宫崎骏";
                    break;
            }
        }
        else {
            file_2f.mkdirs();
        }

        String time_info = "";

        // Minutes are truncated here, unlike the rounded label in layoutViews: 90000 ms shows as
        // 1分钟 on the poster but 2分钟 on the page; 5400000 ms shows 1小时30分钟.
        if (Valrivel.useTime < 3600000){
            time_info += "" + Valrivel.useTime / 60000 + "分钟";
        }else{
            time_info += "" + Valrivel.useTime / 3600000  + "小时"
                    + (Valrivel.useTime % 3600000) / 60000  + "分钟";
        }

        String notice_1 = "作画时长："  + time_info;

        String notice_2 = "笔数：" + strokeCount + "笔";

        // Today's date as yyyy-MM-dd, formatted with the device's default locale and time zone.
        String notice_0 = "日期:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // notice_0-作画日期   notice_1-作画时长   notice_2-作画笔数

        String score = otherpeople;
        String hint = "1%";

        // The signature becomes the author name after the title label.
        resultBitmap = renderShareImage(signature,score,hint,notice_1,notice_2,notice_0);
        resultImage.setImageBitmap(resultBitmap);

    }

    /**
     * Polling worker started from onCreate; it only sleeps and posts messages to messageHandler
     * and never touches the views.
     */
    class MessageLoopThread extends  Thread{
        public MessageLoopThread(){

        }

        @Override
        public void run()
        {
            while(running){

                System.currentTimeMillis();

                // Each flag is handled once and then cleared, so setting it produces one message;
                // 20 ms and 2000 ms are the waits before posting.
                if (pendingMessage == 1){
                    App.getInstance().sleepMillis(20);
                    Message m2 = new Message();
                    m2.what = 2;
                    messageHandler.sendMessage(m2);

                    pendingMessage = 0;
                }

                if (outOfMemory){
                    App.getInstance().sleepMillis(2000);
                    Message m2 = new Message();
                    m2.what = 404;
                    messageHandler.sendMessage(m2);

                    outOfMemory = false;
                }

                // A 100 ms poll interval, which is also the longest delay before a cleared running
                // flag ends the thread.
                App.getInstance().sleepMillis(100);
            }
        }
    }

    /**
     * Static; true from onCreate with a bitmap until onDestroy.
     */
    public static boolean active;

    public String saveDir = "";

    /**
     * Like back, but sets goHome first; the flag is static and stays set after the page finishes.
     */
    public void home(View v){

        goHome = true;

        finish();
        overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright);

        return;

    }

    /////////////////////////////////////////////////////////////////////////////////////保存到本机操作

    public ZLoadingDialog loadingDialog = null;

    /**
     * Flattens backupBitmap and baseBitmap onto white at backupBitmap's size, saves the result to
     * the gallery, then recycles the temporary image; resultBitmap is not used.
     */
    public void save(View v){

        Bitmap src1 = Valrivel.backupBitmap;

        Bitmap result = Bitmap.createBitmap(src1.getWidth(), src1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAlpha(0XFF);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // SRC_OVER blends each layer over what is already drawn, so baseBitmap's transparent
        // pixels let the backup layer and the white show through.
        Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        paint.setXfermode(mode);

        // The source uses backupBitmap's size and the destination baseBitmap's size for both
        // layers; with equal sizes both are drawn 1:1.
        Rect dst0 = new Rect(0, 0, Valrivel.backupBitmap.getWidth(), Valrivel.backupBitmap.getHeight());
        Rect dst2 = new Rect(0, 0, Valrivel.baseBitmap.getWidth(), Valrivel.baseBitmap.getHeight());

        canvas.drawBitmap(Valrivel.backupBitmap, dst0, dst2, paint);
        canvas.drawBitmap(Valrivel.baseBitmap, dst0, dst2, paint);

        App.getInstance().saveImageToGallery(ValrivelResult.this,result, false );  //保存到相册

        if (result != null) {
            if (result.isRecycled() == false) {
                result.recycle();
                result = null;
            }
        }

        HashMap<String, String> event_param = new HashMap<>();
        event_param.put("kind", "gouxian");
        MobclickAgent.onEvent(this,"save",event_param);

    }

    /**
     * Share callbacks go to ShareResultListener, which is given this activity.
     */
    public UMShareListener shareListener = new ShareResultListener(ValrivelResult.this);

    /**
     * Created as a field initializer, so it exists before onCreate starts the loop thread that
     * posts to it.
     */
    public Handler messageHandler = new ResultFinishHandler(ValrivelResult.this);
}
