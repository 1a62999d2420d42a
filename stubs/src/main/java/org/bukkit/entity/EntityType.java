// Stand-in for Paper 1.21.1 (org.bukkit.entity.EntityType): a selection of the real constants.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(LivingEntity.class), SKELETON(LivingEntity.class), CREEPER(LivingEntity.class), SPIDER(LivingEntity.class),
    COW(LivingEntity.class), PIG(LivingEntity.class), SHEEP(LivingEntity.class), CHICKEN(LivingEntity.class),
    VILLAGER(LivingEntity.class), IRON_GOLEM(LivingEntity.class), SLIME(LivingEntity.class), ENDERMAN(LivingEntity.class),
    ARROW(Arrow.class), SNOWBALL(Snowball.class), FIREBALL(Fireball.class), TNT(TNTPrimed.class),
    FALLING_BLOCK(FallingBlock.class), ITEM(Item.class), EVOKER_FANGS(EvokerFangs.class),
    TEXT_DISPLAY(TextDisplay.class), LIGHTNING_BOLT(LightningStrike.class, false), PLAYER(Player.class, false);

    private final Class<? extends Entity> entityClass;
    private final boolean spawnable;

    EntityType(Class<? extends Entity> entityClass) { this(entityClass, true); }

    EntityType(Class<? extends Entity> entityClass, boolean spawnable) {
        this.entityClass = entityClass;
        this.spawnable = spawnable;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
    public boolean isSpawnable() { return spawnable; }
    public boolean isAlive() { return LivingEntity.class.isAssignableFrom(entityClass); }
}
