/*
 * Shows a pressed image on the redo button while it is touched and restores the normal image on
 * release.
 */
package app.valrivel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixsatec.R;
import com.ixsatec.activity.Valrivel;

public class RedoButtonTouchListener implements View.OnTouchListener {
    public final Valrivel valrivel;
    public RedoButtonTouchListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the view still receives the event and its click listener fires.
        // Other actions leave the image unchanged.
        if(event.getAction()== MotionEvent.ACTION_DOWN){

            ((ImageButton)v).setImageResource(R.drawable.gx_huifu2);
        }else if(event.getAction()== MotionEvent.ACTION_UP){
            ((ImageButton)v).setImageResource(R.drawable.gx_huifu);
        }else {
            return false;
        }
        return false;
    }
}
