/*
 * Dialog-style activity that shows the version text from the shared APP.mVersion and offers an
 * update link. APP.mVersion must be non-null when it is created. The yes button opens the link,
 * and no or back either shakes the dialog or closes it, depending on is_update. When the activity
 * truly finishes it clears APP.mVersion.
 */
package jdb.washi.com.jdb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jdb.washi.com.jdb.APP;
import jdb.washi.com.jdb.R;
import jdb.washi.com.jdb.utils.AnimUtils;

public class UpdateDialogActivity extends Activity {
    private TextView yes;

    private TextView no;
    private TextView tv_changelog;
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        yes = (TextView) findViewById(R.id.updatedialog_yes);
        root = findViewById(R.id.root);
        no = (TextView) findViewById(R.id.updatedialog_no);
        tv_changelog = (TextView) findViewById(
                R.id.updatedialog_text_changelog);
        // Throws if APP.mVersion is null, so a caller must set it before launching.
        tv_changelog.setText(APP.mVersion.title);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens through an ACTION_VIEW intent while this dialog stays open, so a
                // required update still blocks the app afterwards.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(APP.mVersion.link);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        // The no button's behaviour is chosen once at creation from is_update: 1 shakes the root
        // view, and any other value closes the dialog.
        if (APP.mVersion.is_update == 1) {
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimUtils.startShake(UpdateDialogActivity.this, root);
                }
            });
        } else {
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on the key-down event in both cases, so the default back handling never
        // runs and is_update 1 cannot be dismissed this way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
           if (APP.mVersion.is_update == 1) {
                AnimUtils.startShake(UpdateDialogActivity.this, root);
            }else{
               finish();
           }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is true only for a real finish and not for a configuration-change
        // recreation, so the shared version is kept across rotation.
        if (isFinishing()) {
            APP.mVersion = null;
        }
    }
}
