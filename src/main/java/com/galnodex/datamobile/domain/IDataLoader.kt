/*
 * Exposes a loader's progress as its current LoadStatuses stage and its loaded row count.
 */
package com.galnodex.datamobile.domain

import com.galnodex.datamobile.mvvm.SingleLiveEvent

interface IDataLoader {
    var status: SingleLiveEvent<LoadStatuses>
    var loadedRowCount: SingleLiveEvent<Int>
}
