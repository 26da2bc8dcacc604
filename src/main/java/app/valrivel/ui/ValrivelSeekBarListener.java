/*
 * One listener serves the opacity, size and blur seek bars, so each change rereads all of them.
 * The values are stored on Valrivel, and only the labels whose value changed are refreshed, all of
 * them when the change did not come from the user. The brush radius is derived from the size
 * value.
 */
package app.valrivel.ui;

import android.widget.SeekBar;

import com.ixsatec.activity.Valrivel;

public class ValrivelSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final Valrivel valrivel;
    public ValrivelSeekBarListener(Valrivel valrivel) {
        this.valrivel = valrivel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeping the old values lets the code below refresh only the labels whose bar actually
        // moved.
        int alpha1 = valrivel.alphaPercent ;
        int cuxi1 = valrivel.brushSize2 ;
        int wandu1 = valrivel.brushHardness;

        valrivel.alphaPercent = valrivel.alphaSeekBar.getProgress();
        valrivel.brushSize2 = valrivel.sizeSeekBar.getProgress();
        valrivel.brushHardness = valrivel.blurSeekBar.getProgress();
        int progress2 = valrivel.toumingbar.getProgress();
        float countT = ((float) progress2) / 100;//参数设置为0.0~1.0
        // Transparency is applied to the canvas only in adjust mode. Example: progress 45 gives
        // alpha 0.45.
        if (valrivel.adjustMode) {
            valrivel.gxToumingzhi.setText( "" + progress2);
            valrivel.canvasView.setAlpha(countT);
        }
        // fromUser false forces every label to refresh, so a programmatic setProgress also updates
        // the text.
        if(valrivel.alphaPercent != alpha1||fromUser==false) valrivel.gxNongduzhi.setText( "" + valrivel.alphaPercent);
        if(valrivel.brushSize2 != cuxi1||fromUser==false) {
            valrivel.gxCuxizhi.setText( "" + (valrivel.brushSize2 + 1));


            //可调整
            if((valrivel.brushSize2+1)<=10){
                valrivel.brushRadius = ((valrivel.brushSize2 + 1) * valrivel.maxRadius) / 80;
            }else if ((valrivel.brushSize2+1)>20){
                // Above 20, each extra step adds a whole maxRadius, so size 22 gives three times
                // maxRadius.
                valrivel.brushRadius = valrivel.maxRadius+((valrivel.brushSize2 + 1-20) * valrivel.maxRadius) ;
            }else{
                // Between 11 and 20 each step adds 7/80 of maxRadius, so size 20 reaches exactly
                // maxRadius.
                valrivel.brushRadius = (10+7*(valrivel.brushSize2 + 1-10)) * valrivel.maxRadius / 80;
            }
        }
        if(valrivel.brushHardness != wandu1||fromUser==false) valrivel.gxWanquzhi.setText( "" + valrivel.brushHardness);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
