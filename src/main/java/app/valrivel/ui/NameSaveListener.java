/*
 * Saves the name typed into a dialog's EditText. It sets result.signature, replaces the name
 * folder under the files root with a fresh one holding name.txt, and then sets pendingMessage to
 * 1.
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

public class NameSaveListener implements DialogInterface.OnClickListener {
    public final ValrivelResult result;
    public final EditText nameInput;
    public NameSaveListener(ValrivelResult result, EditText nameInput) {
        this.result = result;
        this.nameInput = nameInput;
    }
    @Override
    public void onClick(DialogInterface dlg, int which) {
        result.signature = nameInput.getText().toString();
        // The existing folder is deleted recursively first, so after a successful save name.txt is
        // the only file left in it.
        File dirFile = new File(Index.getFilesRoot() + "//name/");
        if (dirFile.exists()) {
            App.getInstance().deleteRecursive(dirFile);
        }
        // The folder is recreated before opening the stream because FileOutputStream does not
        // create missing parent directories.
        dirFile.mkdirs();
        // Passing append=false truncates the file, and the text is written as UTF-8. An empty
        // input gives an empty file. try-with-resources closes the writer even when write throws.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(Index.getFilesRoot()+"//name/name.txt",false), "UTF-8"))) {
            bw.write(result.signature);
        } catch (IOException e) {
            // A failed write is only logged. pendingMessage still becomes 1 and signature keeps the
            // typed value.
            e.printStackTrace();
        }

        result.pendingMessage=1;
    }
}
