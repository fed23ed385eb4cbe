// Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), which no registry here serves:
// only what the checked-in binding classes in com.dorvetor.petram.databinding use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
