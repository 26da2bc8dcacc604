package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Set;

public class SetCopyrightListener implements DialogInterface.OnClickListener {
    public final Set set;

    public SetCopyrightListener(final Set set) {
        this.set = set;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            App.getInstance().showAlert(set, "版权声明", "本app仅为勾线与描图工具，不对用户自行选取的原图承担任何版权责任。");

        } else if (which == 1) {
            set.showPrivacyDialog();
        }
    }
}
