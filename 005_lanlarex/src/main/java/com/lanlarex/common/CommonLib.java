/*
 * Fills in the identity fields inherited from AssemblyBase for this library: its name, version and
 * build-time strings, and its release history as ReleaseInfo entries.
 */
package com.lanlarex.common;

import com.lanlarex.common.system.AssemblyBase;
import com.lanlarex.common.system.ReleaseInfo;

public class CommonLib extends AssemblyBase
	{
	public CommonLib()
		{
		NAME = "INTEG.CommonLib";

		VERSION = "2.1./*//*/" + "227";
		BUILD_TIME = "build-time" + ":" + "12/01/20 11:04 -05:00";

		// Each addNote call returns a ReleaseInfo, so notes can be chained inside the array
		// initializer.
		ReleaseInfo[] notes = {new ReleaseInfo("1.0", "19 oct 2019").addNote("initial release"),
							   new ReleaseInfo("2.0", "16 jan 2020").addNote("added external device classes"),
							   new ReleaseInfo("2.1", "08 may 2020").
									addNote("added ApplicationUtils class").
									addNote("added duplicate instance check to ApplicationUtils")
		};

		RELEASE_NOTES = notes;
		}
	}
