/*
 * An empty fragment for starting a chat; openChat replaces it when it is on top.
 */
package com.syvinor.shake.internal

import androidx.fragment.app.Fragment

class NewChatFragment : Fragment()
