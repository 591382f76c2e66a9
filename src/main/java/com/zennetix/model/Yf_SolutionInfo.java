/*
 * Serializable pair of a handling plan description and its resulting text.
 */
package com.zennetix.model;

import java.io.Serializable;

public class Yf_SolutionInfo implements Serializable {
	public String desc; // 处理方案描述
	public String res; // 处理后的结果

}
