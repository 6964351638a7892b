/*
 * Log tag used by ListenerRegistry when unregistering finds no listener.
 */
package app.lorrelin

val tag = "MesageP"
