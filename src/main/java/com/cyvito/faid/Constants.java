package com.cyvito.faid;

import java.io.File;

public class Constants {

	// Local folder that holds configdata.xml, the saved likes
	public static final String ALMORNI_LOCAL_DIR = System.getProperty("user.home") + File.separator + ".almorni";

}
