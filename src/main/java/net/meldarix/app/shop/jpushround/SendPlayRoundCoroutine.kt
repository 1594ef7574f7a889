/*
 * Hands the list held by hz to the shared sound channel for playing.
 */
package net.meldarix.app.shop.jpushround

import kotlin.jvm.internal.Ref

suspend fun sendPlayRoundCoroutine(hz:Ref.ObjectRef<List<String>>){
    JPushRoundCheck.channel.send(hz.element)
}
