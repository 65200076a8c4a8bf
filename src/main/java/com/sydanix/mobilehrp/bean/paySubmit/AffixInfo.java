/*
 * Describes one attachment group on a payment submission: its row number, the attachment type as
 * id plus name, the file names and the files themselves.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class AffixInfo implements Serializable {

	private int number;
	private String typeId;
	private String typeName;
	/**
	 * The names list and the files array are separate fields; nothing keeps them in step or the
	 * same length.
	 */
	private ArrayList<String> name;
	/**
	 * java.io.File is Serializable but keeps only its path, so serializing this object carries
	 * paths, not file contents.
	 */
	private File[] files;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public ArrayList<String> getName() {
		return name;
	}

	public void setName(ArrayList<String> name) {
		this.name = name;
	}

	public File[] getFiles() {
		return files;
	}

	public void setFiles(File[] files) {
		this.files = files;
	}
}

