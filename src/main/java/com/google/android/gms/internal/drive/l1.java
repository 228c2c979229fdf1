/*
 * Declares two static field descriptors, an Integer named "contentAvailability" and a Boolean
 * named "isPinnable", both built with the same number.
 */
package com.google.android.gms.internal.drive;

import metadata.FieldDescriptor;
import fields.BooleanFieldDescriptor;
import fields.IntegerFieldDescriptor;

public final class l1 {

	public static final FieldDescriptor<Integer> a;
	public static final FieldDescriptor<Boolean> b;

	static {
		a = new IntegerFieldDescriptor("contentAvailability",
				4300000);
		b = new BooleanFieldDescriptor("isPinnable", 4300000);
	}
}
