/*
 * Callbacks that let views react to login changes and input blocking.
 */
package ihre.apotheken.ia_lib

interface IaViewObserver {
    fun onAuthStateChange(loggedIn: Boolean = IaIsolateData.loggedIn, finishActivities:Boolean = false)
    fun onInputBlocked(blocked:Boolean=false)
}
