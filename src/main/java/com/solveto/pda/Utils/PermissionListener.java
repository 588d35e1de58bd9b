/*
 * Callback for a permission outcome: onGranted, or onDenied with the denied names.
 */
package com.solveto.pda.Utils;

import java.util.List;

public interface PermissionListener {
    void onGranted();
    void onDenied(List<String> deniedPermission);
}
