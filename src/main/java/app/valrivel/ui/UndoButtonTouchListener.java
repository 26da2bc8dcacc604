/*
 * Shows a pressed image on the undo button while it is touched and restores the normal image on
 * release.
 */
package app.valrivel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixsatec.R;
import com.ixsatec.activity.Valrivel;

public class UndoButtonTouchListener implements View.OnTouchListener {

    public final Valrivel valrivel;
    public UndoButtonTouchListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the view still handles the event and its click listener fires.
        // Other actions leave the image unchanged.
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            ((ImageButton)v).setImageResource(R.drawable.gx_chexiao2);
        }else if(event.getAction()== MotionEvent.ACTION_UP){
            ((ImageButton)v).setImageResource(R.drawable.gx_chexiao);
        }else {
            return false;
        }
        return false;
    }
}
