/*
 * Stages of a data load, declared as connecting, connected, loading, loaded.
 */
package com.galnodex.datamobile.domain

enum class LoadStatuses {
    CONNECTING,
    CONNECTED,
    LOADING,
    LOADED
}
