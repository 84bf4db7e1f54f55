// Stand-in for QMUI's arch module (com.qmuiteam.qmui.arch.QMUIActivity, not served): an AppCompatActivity
// whose back press goes through doOnBackPressed.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Subclasses may handle back first; this default closes the screen the usual way.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
