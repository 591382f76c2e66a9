/*
 * Stores a File as its path string and rebuilds a File from that string; null passes through as
 * null in both directions.
 */
package com.zennetix.framework.database.serializer;

import java.io.File;

public final class FileSerializer extends TypeSerializer {
	
	@Override
	public Class<?> getDeserializedType() {
		return File.class;
	}
	
	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}
	
	@Override
	public String serialize(Object data) {
		return (data == null) ? null : ((File) data).toString();
	}
	
	@Override
	public File deserialize(Object data) {
		return (data == null) ? null : new File((String) data);
	}
	
}
