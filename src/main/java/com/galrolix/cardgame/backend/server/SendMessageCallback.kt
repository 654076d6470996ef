/*
 * Defines a one-method callback that takes no arguments and returns nothing, signalling only that
 * a send completed.
 */
package com.galrolix.cardgame.backend.server

interface SendMessageCallback {
    fun onSendCompleted();
}
