/*
 * Works like the plain name-save listener but also shows the ValrivelResult guide. It stores the
 * typed name in result.signature, rewrites name.txt in a freshly recreated name folder, shows the
 * guide and finally sets pendingMessage to 1.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixsatec.App;
import com.ixsatec.activity.ValrivelResult;
import com.ixsatec.activity.Index;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class NameSaveRefreshListener implements DialogInterface.OnClickListener {
    public final ValrivelResult result;
    public final EditText nameInput;
    public NameSaveRefreshListener(ValrivelResult result, EditText nameInput) {
        this.result = result;
        this.nameInput = nameInput;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        result.signature = nameInput.getText().toString();
        // Deleting and recreating the folder leaves only the new name.txt in it, and the stream
        // can open because its parent exists.
        File dirFile = new File(Index.getFilesRoot() + "//name/");
        if (dirFile.exists()) {
            App.getInstance().deleteRecursive(dirFile);
        }
        dirFile.mkdirs();
        // append=false overwrites any earlier name, and the text is encoded as UTF-8. The writer
        // is closed even when writing fails.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(Index.getFilesRoot()+"//name/name.txt",false), "UTF-8"))) {
            bw.write(result.signature);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The guide shows after signature is set and after the write attempt, even if the write
        // failed.
        ValrivelResult.createGuide(result).show();
        // The flag is set last, after the guide has been shown.
        result.pendingMessage=1;
    }
}
