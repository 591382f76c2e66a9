/*
 * Stores a UUID as its standard string form and parses it back with UUID.fromString; null maps to
 * null both ways, and a malformed string throws IllegalArgumentException.
 */
package com.zennetix.framework.database.serializer;

import java.util.UUID;

public final class UUIDSerializer extends TypeSerializer {
	
	@Override
	public Class<?> getDeserializedType() {
		return UUID.class;
	}
	
	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}
	
	@Override
	public String serialize(Object data) {
		return (data == null) ? null : ((UUID) data).toString();
	}
	
	@Override
	public UUID deserialize(Object data) {
		return (data == null) ? null : UUID.fromString((String) data);
	}
	
}
