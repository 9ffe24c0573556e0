/*
 * Checks that profiles survive saving to XML and reading back with their names, properties and
 * enabled applications, and that setting an existing property key replaces its value without
 * adding an entry or moving it.
 */
package com.atlassian.manager.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.manager.application.JIRA;
import com.atlassian.manager.profile.xml.XMLProfileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class XMLProfileManagerTest
{
	@Test
	public void profilesRoundTripThroughXmlWithTheirProperties()
	{
		XMLProfileManager manager = new XMLProfileManager();
		Profile dev = new Profile("dev");
		dev.setPropertyString("work.dir", "/tmp/dev");
		dev.setPropertyString("jira.version", "3.13");
		manager.addProfile(dev);
		manager.addProfile(new Profile("empty"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manager.save(out);

		XMLProfileManager read = new XMLProfileManager(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(2, read.getProfiles().size());
		Profile again = read.getProfile("dev");
		// The property lists are compared whole, which relies on ProfileProperty equality by name
		// and value.
		assertEquals(dev.getProperties(), again.getProperties());
		assertEquals("3.13", again.getPropertyString("jira.version"));
		// Setting a version property is what enables an application: the dev profile has one, the
		// empty profile none.
		assertEquals(1, again.getEnabledApplications().size());
		assertTrue(again.getEnabledApplications().get(0) instanceof JIRA);
		assertTrue(read.getProfile("empty").getEnabledApplications().isEmpty());
	}

	@Test
	public void settingAKeyAgainReplacesItsValueInPlace()
	{
		Profile profile = new Profile("p");
		profile.setPropertyString("a", "1");
		profile.setPropertyString("b", "2");
		profile.setPropertyString("a", "3");
		assertEquals(2, profile.getProperties().size());
		// The replaced key keeps its first position instead of moving to the end.
		assertEquals("a", profile.getPropertyNames().get(0));
		assertEquals("3", profile.getPropertyString("a"));
	}
}
