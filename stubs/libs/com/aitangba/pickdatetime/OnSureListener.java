// Stand-in for PickDateTime's OnSureListener: told the date the user chose.
package com.aitangba.pickdatetime;

import java.util.Date;

public interface OnSureListener {
    void onSure(Date date);
}
