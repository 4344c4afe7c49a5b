/*
 * A non-cancelable loading dialog that plays the loading drawable through Glide inside a custom
 * layout. showDialog creates and shows it, and hideDialog dismisses it, so showDialog must run
 * first. Until enableBackButton is called, the back key does nothing. After that, back closes both
 * the dialog and the owning activity.
 */
package radio.uniradio.com.stereo100;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class ViewDialog {

    Dialog dialog;
    private Boolean backButtonEnabled;
    Activity activity;

    public ViewDialog(Activity activity) {
        this.activity = activity;
        // Back stays blocked until enableBackButton flips this flag.
        backButtonEnabled = false;
    }

    public void showDialog(){

        // Each call builds a new Dialog and replaces the field, so hideDialog dismisses only the
        // one shown last.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so neither back nor an outside touch dismisses it by the default path.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_loading_layout);

        ImageView img = dialog.findViewById(R.id.custom_loading_imageView);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img);
        Glide.with(activity).load(R.drawable.loading).placeholder(R.drawable.loading).centerCrop().crossFade().into(imageViewTarget);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true for every key consumes them all, so back does nothing until
                // backButtonEnabled is set; when it is set, back closes both the dialog and the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && backButtonEnabled) {
                    dialog.dismiss();
                    activity.finish();
                }
                return true;
            }
        });
        dialog.show();
    }

    public void enableBackButton(){
        backButtonEnabled = true;
    }

    public void hideDialog(){
        dialog.dismiss();
    }

}
