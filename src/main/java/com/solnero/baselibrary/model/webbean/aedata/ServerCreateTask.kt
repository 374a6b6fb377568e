/*
 * Answer to creating a task; task_id is null when the server omits it.
 */
package com.solnero.baselibrary.model.webbean.aedata

data class ServerCreateTask(val code: Int = 0, val message: String = "", val task_id: String? = null)
