package com.zennetix.framework.database.serializer;

/**
 * <p>
 * 如果在数据库中需要存储任何类型的数据，都可以实现此类，并把域值序列化，如：存储一个图片文件到数据库中,这个文件类型将被转化成一个地址字符串。
 * 
 */
public abstract class TypeSerializer {
	
	/** 返回序列化之前的类型 */
	public abstract Class<?> getDeserializedType();
	
	/** 返回序列化之后的类型 */
	public abstract Class<?> getSerializedType();
	
	/** 序列化 */
	public abstract Object serialize(Object data);
	
	/** 反序列化 */
	public abstract Object deserialize(Object data);
}
