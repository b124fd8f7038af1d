/*
 * Holds the command strings that ActionsFragment uses as preference keys for its alert, lock and
 * record switches; the annotation is kept only in source.
 */
package com.bradevan.phonesecurityalarmsystem.enums

@Retention(AnnotationRetention.SOURCE)
annotation class RemoteActionCommand {
    companion object {
        const val ALSYS_ALERT_COMMAND = "actionAlert"
        const val ALSYS_LOCK_COMMAND = "actionLock"
        const val ALSYS_RECORD_COMMAND = "actionRecord"
    }
}
