/*
 * Converts Profiles, Profile and ProfileProperty objects to and from XML with a single JAXB
 * context, turning every JAXBException into a RuntimeException that keeps the cause.
 */
package com.atlassian.manager.profile.xml;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.profile.ProfileProperty;
import com.atlassian.manager.profile.remote.Profiles;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class XMLMarshaller {

    private Unmarshaller unmarshaller;
    private Marshaller marshaller;

    public XMLMarshaller() {
        try {
            // The context is built from these three classes only, so root objects of other types
            // are unknown to it and marshal fails with a RuntimeException.
            JAXBContext context = JAXBContext.newInstance(Profiles.class, Profile.class, ProfileProperty.class);
            unmarshaller = context.createUnmarshaller();
            marshaller = context.createMarshaller();
        } catch(JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public void marshal(Object o, OutputStream out) {
        try {
            marshaller.marshal(o, out);
        } catch(JAXBException e) {
            throw new RuntimeException("could not marshal object [ "+ o +" ]", e);
        }
    }

    public Object unmarshal(InputStream in) {
        try {
            // Returns the root as Object, so callers cast it, as XMLProfileManager does to
            // Profiles.
            return unmarshaller.unmarshal(in);
        } catch(JAXBException e) {
            throw new RuntimeException("could not unmarshal stream", e);
        }
    }
}
