/*
 * Shows two browse counts in a cancelable dialog built from a fixed layout. The constructor binds
 * the views and wires the close label to cancel, and setDate fills the counts afterwards.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;

public class BrowsesDialog extends Dialog {

    private TextView all_browses;
    private TextView t_browses;
    private TextView browses_close;

    public BrowsesDialog(Context context) {
        super(context, R.style.CustomBrowsesDialog);
        initWidget();
        setCancelable(true);
    }

    private void initWidget(){
        this.setContentView(R.layout.dialog_browse);
        all_browses = (TextView)findViewById(R.id.all_browses);
        t_browses = (TextView)findViewById(R.id.t_browses);
        browses_close = (TextView)findViewById(R.id.browses_close);
        browses_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Appending "" turns each count into text, so 25 shows as "25". Passing the int straight to
     * setText would make it be read as a string resource id instead.
     */
    public void setDate(int allBrowses,int tBrowses){
        all_browses.setText(allBrowses+"");
        t_browses.setText(tBrowses+"");
    }

}
