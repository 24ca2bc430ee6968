// Stand-in for Minecraft's ServerLevel: the overworld and its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public final class ServerLevel {
    private final List<Entity> entities = new ArrayList<>();

    public ResourceKey<ServerLevel> dimension() { return new ResourceKey<>(Identifier.parse("minecraft:overworld")); }

    /**
     * Adds even an entity whose UUID the level already holds, where Minecraft refuses such an
     * entity.
     */
    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public List<Entity> getAllEntities() { return entities; }

    public Entity getEntity(UUID id) { return entities.stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null); }
}
