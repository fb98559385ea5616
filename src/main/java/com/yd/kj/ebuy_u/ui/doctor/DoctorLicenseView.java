/*
 * Opens a dialog showing a doctor's licence image with its name, issuing body and number as text.
 * The image loader for the dialog lives only as long as the dialog and is destroyed when the
 * dialog is dismissed.
 */
package com.yd.kj.ebuy_u.ui.doctor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_u.R;

public class DoctorLicenseView {
    public static void show(Context c, String license_image, String license_name, String license_org, String license_number) {
        Dialog da = ViewHelp.showDialog(c);
        da.setContentView(R.layout.doctor_license_view);
        ((TextView) da.findViewById(R.id.tv_content)).setText("证书名称：" + license_name + "\n认证机构：" + license_org + "\n证书编号：" + license_number);
        // The image width is the screen width minus twice the dp50px margin, e.g. a 1080 px screen
        // with a 100 px margin gives 880 px.
        final ImageViewLoadHelp headImageViewLoadHelp = new ImageViewLoadHelp(c, c.getResources().getDisplayMetrics().widthPixels - ViewHelp.getPX(c
                , R.dimen.dp50px) * 2, null);
        headImageViewLoadHelp.setImage(
                (ImageView) da.findViewById(R.id.img), license_image);
        da.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                headImageViewLoadHelp.destroy();
            }
        });
        // Tapping outside cancels the dialog, which also dismisses it and so releases the loader.
        da.setCanceledOnTouchOutside(true);
    }
}
