/*
 * An Activity subclass whose only member is an empty static main method.
 */
package com.ixnorex.adapter;

import android.app.Activity;

public class Test extends Activity {

	public static void main(String[] args){
	}
}
