/*
 * Identifies a Maven artifact by group, artifact id and version; the constructor fixes the type to
 * war, so every instance names a war.
 */
package com.atlassian.manager.resolver;

/**
 * A Maven artifact: group, artifact id and version, of type war.
 */
public class Artifact {

    private final String groupId;
    private final String artifactId;
    private final String version;
    private final String type;

    public Artifact(String groupId, String artifactId, String version) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
        this.type = "war";
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    /**
     * Joined with colons, e.g. com.example:app:1.0:war.
     */
    public String toString() {
        return groupId +":"+ artifactId +":"+ version +":"+ type;
    }
}
