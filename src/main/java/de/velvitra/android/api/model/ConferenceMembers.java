package de.velvitra.android.api.model;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Members of a conference keyed by UUID. Each {@link de.velvitra.android.api.model.ConferenceMember}
 * also carries its own user field.
 */
public class ConferenceMembers extends LinkedHashMap<UUID, ConferenceMember> {
}
