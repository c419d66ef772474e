/*
 * Empty subclass of UnityPlayerNativeActivity adding no behavior of its own.
 */
package com.ralvilia.mx;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
