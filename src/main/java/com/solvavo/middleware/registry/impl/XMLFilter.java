package com.solvavo.middleware.registry.impl;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Takes the *.xml files of the app registry folder.
 */
public class XMLFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		// Case-sensitive: a file ending in .XML is not taken.
		return name.endsWith(".xml");
	}
}
