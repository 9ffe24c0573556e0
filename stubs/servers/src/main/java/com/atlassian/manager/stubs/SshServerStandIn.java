package com.atlassian.manager.stubs;

import java.io.File;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;

/**
 * Stand-in for the test server the symlink goal logs in to: an SSH server on 127.0.0.1 with a shell,
 * accepting the public keys of one authorized_keys file, and offering the old algorithms the
 * goal's client speaks.
 */
public class SshServerStandIn
{
    private final SshServer sshd = SshServer.setUpDefaultServer();

    /**
     * Serves on 127.0.0.1 at the port (0 takes a free one); the host key is made on the first
     * start and kept in the host key file. Returns the port.
     */
    public int start(int port, File authorizedKeys, File hostKeyFile) throws Exception
    {
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(hostKeyFile.toPath());
        hostKeys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(hostKeys);
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys.toPath()));
        sshd.setShellFactory(InteractiveProcessShellFactory.INSTANCE);
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Collections.singletonList(BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
        sshd.setCipherFactories(Arrays.asList(BuiltinCiphers.tripledescbc, BuiltinCiphers.blowfishcbc));
        sshd.setMacFactories(Collections.singletonList(BuiltinMacs.hmacsha1));
        sshd.setSignatureFactories(Arrays.asList(BuiltinSignatures.rsa, BuiltinSignatures.dsa));
        sshd.start();
        return sshd.getPort();
    }

    /**
     * The host key as a known_hosts line for 127.0.0.1.
     */
    public String knownHostsLine() throws Exception
    {
        KeyPair key = sshd.getKeyPairProvider().loadKeys(null).iterator().next();
        return "127.0.0.1 " + PublicKeyEntry.toString(key.getPublic());
    }

    public void stop() throws Exception
    {
        sshd.stop();
    }

    /**
     * Arguments: port authorized_keys host-key-file
     */
    public static void main(String[] args) throws Exception
    {
        SshServerStandIn server = new SshServerStandIn();
        int port = server.start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("SSH on 127.0.0.1:" + port + "; its known_hosts line:");
        System.out.println(server.knownHostsLine());
        Thread.currentThread().join();
    }
}
