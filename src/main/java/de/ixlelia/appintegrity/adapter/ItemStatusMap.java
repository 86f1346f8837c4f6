/*
 * Maps an app state to the case number AppListAdapter switches on, stored at index state minus
 * one. Each assignment sits in its own try block. If the AppStatus field it reads is missing at
 * runtime, NoSuchFieldError leaves that slot at 0, which the switch handles as default.
 */
package de.ixlelia.appintegrity.adapter;

import de.ixlelia.appintegrity.verify.AppStatus;

final class ItemStatusMap {
    static final int[] statusIndices;

    static {
        AppStatus.values();
        statusIndices = new int[5];
        try {
            int status = AppStatus.EXPLOITS_8219321;
            statusIndices[2] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int status = AppStatus.EXPLOITS_9695860;
            statusIndices[3] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int status = AppStatus.EXPLOITS_9950697;
            statusIndices[4] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int status = AppStatus.NOT_READABLE;
            statusIndices[1] = 4;
        } catch (NoSuchFieldError ignored) {}
    }
}
