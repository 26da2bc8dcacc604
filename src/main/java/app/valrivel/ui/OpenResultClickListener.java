/*
 * Dialog button listener that moves from the Valrivel drawing screen to its result screen, with
 * request code 0 and a zoom transition.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixsatec.R;
import com.ixsatec.activity.Valrivel;
import com.ixsatec.activity.ValrivelResult;

/**
 * The result screen is launched only after pauseSaveState is set to 2 and newCanvas has run.
 */
public class OpenResultClickListener implements DialogInterface.OnClickListener {

    public final Valrivel valrivel;

    public OpenResultClickListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        valrivel.pauseSaveState = 2;
        valrivel.newCanvas();
        Intent intent = new Intent(valrivel, ValrivelResult.class);
        // Because this uses startActivityForResult with request code 0, Valrivel receives a
        // callback when the result screen finishes.
        valrivel.startActivityForResult(intent, 0);
        // The transition is set immediately after starting the activity so it applies to this
        // launch.
        valrivel.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

}
