/*
 * Holds one weapon's full configuration as an immutable value. Every field is final and is set
 * once by the single constructor from its long positional argument list. Each field is read back
 * through an accessor named after it. Nothing here validates, defaults or derives a value, so
 * whatever the caller passes is stored as is, including null strings or negative numbers.
 * PackManager reads material, customModelData and id from these objects to build the resource
 * pack.
 */
package me.garneno.armi;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Final, so the fields and accessors below are the whole contract, and nothing can subclass it to
 * add or override settings.
 */
public final class GunData {
    /**
     * id also serves as the resource pack model name. PackManager uses it unchanged both in the
     * override model path and as the file name <id>.json.
     */
    private final String id; private final Material material; private final String name;
    /**
     * customModelData is the only value that separates guns sharing one material in the generated
     * item JSON. For example, two guns on IRON_HOE with 1001 and 1002 each get their own override
     * entry, pointing at their own id.
     */
    private final int customModelData; private final double damage; private final int fireRate;
    private final String sound; private final String type;
    private final int bulletsPerShot; private final double spread; private final String spreadType;
    private final String particle;

    // Campi visivi e funzionali
    private final boolean enchanted;
    private final boolean hasHalo;
    private final double haloSize;
    private final double haloY;
    private final String projectile;

    // Proiettili custom
    private final String haloColor;
    private final String projectileBlock;
    private final String projectileMob;
    private final String projectileItem;
    private final double projectileSpeed;

    // Animazione mentre l'arma è impugnata
    private final String holdingAnimation;

    // Fulmine
    private final String lightningPattern;
    private final String lightningOrigin;
    private final double lightningMinDist;
    private final double lightningMaxDist;
    private final int lightningCount;

    // Modalità distruzione
    private final boolean destructive;

    private final boolean breakMode;

    // Ammo & Reload
    private final boolean useAmmo;
    private final int maxAmmo;
    private final String reloadItem;
    /**
     * Passed in separately from reloadItem. Nothing here builds one from the other or checks that
     * they match, so whoever constructs GunData has to keep them in step.
     */
    private final ItemStack reloadItemStack; // Cache

    // Durabilità
    private final boolean useDurability;
    private final int maxDurability;
    private final int durabilityPerShot;

    // Personalizzazione messaggio di morte
    private final String deathMessage;

    // Riparazione
    private final String repairItem;
    private final int repairAmount;

    // Upgrade Materiali
    private final String upgradeCostItem;
    private final int upgradeCostAmount;
    private final String upgradeResultId;

    private final String upgradeFrom;
    private final ItemStack baseItemStack;
    /**
     * Same split as the reload pair: upgradeCostItem names the item, this holds the stack, and the
     * two are stored independently of each other.
     */
    private final ItemStack upgradeCostItemStack;
    private final String haloShape;
    private final boolean haloAnimated;
    private final int haloSpeed;
    private final String bulletPotionEffect;
    private final int bulletPotionDuration;
    private final int bulletPotionAmplifier;
    private final String superHammer;
    private final double haloThickness;
    private final int haloRgbSpeed;
    private final int haloParticleCount;
    private final String haloParticleType;
    private final boolean showInEditor;
    private final boolean showDefaultDescription;
    private final int bulletSpeed;
    private final int bulletRange;
    /**
     * Unlike theMace and evocatorTotem, this super-hammer setting is a String rather than a
     * boolean flag, so readers compare its text instead of testing true or false.
     */
    public String superHammer() { return superHammer; }
    // --- Super Hammer / Destructive Jump ---
    private final double destructiveJumpY;
    private final double superHammerJumpY;
    private final int superHammerCircles;
    private final int superHammerDelay;
    /**
     * The two jump heights are doubles, while circles and delay are ints. The class attaches no
     * unit or range to any of them and keeps negative values as given.
     */
    public double destructiveJumpY() { return destructiveJumpY; }
    public double superHammerJumpY() { return superHammerJumpY; }
    public int superHammerCircles() { return superHammerCircles; }
    public int superHammerDelay() { return superHammerDelay; }
    // --- CAMPI THE MACE ---
    private final boolean theMace;
    private final int theMaceDistance;
    private final int theMaceCooldown;

    // --- CAMPI EVOCATOR TOTEM ---
    private final boolean evocatorTotem;
    private final int evocatorTotemRadius;
    private final int evocatorTotemCooldown;
    /**
     * Distance, radius and cooldown are kept even when the matching flag is false, so readers
     * check theMace() or evocatorTotem() before relying on them.
     */
    public boolean theMace() { return theMace; }
    public int theMaceDistance() { return theMaceDistance; }
    public int theMaceCooldown() { return theMaceCooldown; }
    public boolean evocatorTotem() { return evocatorTotem; }
    public int evocatorTotemRadius() { return evocatorTotemRadius; }
    public int evocatorTotemCooldown() { return evocatorTotemCooldown; }
    /**
     * Arguments are purely positional and many neighbours share a type, such as haloSize and
     * haloY, lightningMinDist and lightningMaxDist, or theMaceDistance and theMaceCooldown, so a
     * swapped pair still compiles. The parameter order also differs from the field order:
     * superHammer comes after bulletRange here but is declared before haloThickness. Adding a
     * setting means a new field, parameter, assignment and accessor.
     */
    public GunData(String id, Material material, String name, int customModelData, double damage, int fireRate,
                   String sound, String type, int bulletsPerShot, double spread, String spreadType, String particle,
                   boolean enchanted, boolean hasHalo, double haloSize, double haloY, String projectile, String haloColor,
                   String projectileBlock, String projectileMob, String projectileItem, double projectileSpeed,
                   String holdingAnimation,
                   String lightningPattern, String lightningOrigin, double lightningMinDist, double lightningMaxDist, int lightningCount,
                   boolean destructive, boolean breakMode,
                   boolean useAmmo, int maxAmmo, String reloadItem, ItemStack reloadItemStack,
                   boolean useDurability, int maxDurability, int durabilityPerShot, String deathMessage,
                   String repairItem, int repairAmount,
                   String upgradeCostItem, int upgradeCostAmount, String upgradeResultId,
                   String upgradeFrom, ItemStack baseItemStack, ItemStack upgradeCostItemStack
                    , String haloShape, boolean haloAnimated, int haloSpeed, String bulletPotionEffect
                    , int bulletPotionDuration, int bulletPotionAmplifier, double haloThickness
                    , int haloRgbSpeed
                    , int haloParticleCount
                    , String haloParticleType
                    , boolean showInEditor, boolean showDefaultDescription, int bulletSpeed, int bulletRange
                    , String superHammer
                    , double destructiveJumpY
                    , double superHammerJumpY
                    , int superHammerCircles
                    , int superHammerDelay,
                   boolean theMace, int theMaceDistance, int theMaceCooldown,
                   boolean evocatorTotem, int evocatorTotemRadius, int evocatorTotemCooldown
    ) {
        // Each assignment copies the argument straight into its field with no null check, default
        // or clamping, so a null material or a zero fireRate reaches readers unchanged.
        this.id = id; this.material = material; this.name = name;
        this.customModelData = customModelData; this.damage = damage; this.fireRate = fireRate;
        this.sound = sound; this.type = type; this.bulletsPerShot = bulletsPerShot;
        this.spread = spread; this.spreadType = spreadType; this.particle = particle;
        this.enchanted = enchanted; this.hasHalo = hasHalo; this.haloSize = haloSize;
        this.haloY = haloY; this.projectile = projectile; this.haloColor = haloColor;
        this.projectileBlock = projectileBlock; this.projectileMob = projectileMob;
        this.projectileItem = projectileItem; this.projectileSpeed = projectileSpeed;
        this.holdingAnimation = holdingAnimation;
        this.lightningPattern = lightningPattern; this.lightningOrigin = lightningOrigin;
        // There is no check that lightningMinDist is at most lightningMaxDist; the pair is stored
        // exactly as passed.
        this.lightningMinDist = lightningMinDist; this.lightningMaxDist = lightningMaxDist;
        this.lightningCount = lightningCount;
        this.destructive = destructive;
        this.breakMode = breakMode;
        this.useAmmo = useAmmo; this.maxAmmo = maxAmmo;
        this.reloadItem = reloadItem; this.reloadItemStack = reloadItemStack;
        this.useDurability = useDurability; this.maxDurability = maxDurability;
        this.durabilityPerShot = durabilityPerShot; this.deathMessage = deathMessage;
        this.repairItem = repairItem; this.repairAmount = repairAmount;
        this.upgradeCostItem = upgradeCostItem; this.upgradeCostAmount = upgradeCostAmount;
        this.upgradeResultId = upgradeResultId;

        this.upgradeFrom = upgradeFrom;
        this.baseItemStack = baseItemStack;
        this.upgradeCostItemStack = upgradeCostItemStack;
        this.haloShape = haloShape;
        this.haloAnimated = haloAnimated;
        this.haloSpeed = haloSpeed;
        this.bulletPotionEffect = bulletPotionEffect;
        this.bulletPotionDuration = bulletPotionDuration;
        this.bulletPotionAmplifier = bulletPotionAmplifier;
        this.haloThickness = haloThickness;
        this.haloRgbSpeed = haloRgbSpeed;
        this.haloParticleCount = haloParticleCount;
        this.haloParticleType = haloParticleType;
        this.showInEditor = showInEditor;
        this.showDefaultDescription = showDefaultDescription;
        this.bulletSpeed = bulletSpeed;
        this.bulletRange = bulletRange;
        this.superHammer = superHammer;
        this.destructiveJumpY = destructiveJumpY;
        this.superHammerJumpY = superHammerJumpY;
        this.superHammerCircles = superHammerCircles;
        this.superHammerDelay = superHammerDelay;
        this.theMace = theMace;
        this.theMaceDistance = theMaceDistance;
        this.theMaceCooldown = theMaceCooldown;
        this.evocatorTotem = evocatorTotem;
        this.evocatorTotemRadius = evocatorTotemRadius;
        this.evocatorTotemCooldown = evocatorTotemCooldown;
    }

    // --- ACCESSORI ---
    public String id() { return id; } public Material material() { return material; }
    public String name() { return name; } public int customModelData() { return customModelData; }
    public double damage() { return damage; } public int fireRate() { return fireRate; }
    public String sound() { return sound; } public String type() { return type; }
    public int bulletsPerShot() { return bulletsPerShot; } public double spread() { return spread; }
    public String spreadType() { return spreadType; } public String particle() { return particle; }
    public boolean enchanted() { return enchanted; } public boolean hasHalo() { return hasHalo; }
    public double haloSize() { return haloSize; } public double haloY() { return haloY; }
    public String projectile() { return projectile; }

    public String haloColor() { return haloColor; }
    public String projectileBlock() { return projectileBlock; }
    public String projectileMob() { return projectileMob; }
    public String projectileItem() { return projectileItem; }
    public double projectileSpeed() { return projectileSpeed; }
    public String holdingAnimation() { return holdingAnimation; }
    public String lightningPattern() { return lightningPattern; }
    public String lightningOrigin() { return lightningOrigin; }
    public double lightningMinDist() { return lightningMinDist; }
    public double lightningMaxDist() { return lightningMaxDist; }
    public int lightningCount() { return lightningCount; }
    public boolean destructive() { return destructive; }
    public boolean breakMode() { return breakMode; }

    public boolean useAmmo() { return useAmmo; }
    public int maxAmmo() { return maxAmmo; }
    public String reloadItem() { return reloadItem; }
    /**
     * Returns the same ItemStack instance the constructor received, not a copy. Bukkit ItemStacks
     * are mutable, so a caller that edits it changes what every later reader sees; clone it before
     * modifying.
     */
    public ItemStack reloadItemStack() { return reloadItemStack; }

    public boolean useDurability() { return useDurability; }
    public int maxDurability() { return maxDurability; }
    public int durabilityPerShot() { return durabilityPerShot; }
    public String deathMessage() { return deathMessage; }
    public String repairItem() { return repairItem; }
    public int repairAmount() { return repairAmount; }
    public String upgradeCostItem() { return upgradeCostItem; }
    public int upgradeCostAmount() { return upgradeCostAmount; }
    public String upgradeResultId() { return upgradeResultId; }

    public String upgradeFrom() { return upgradeFrom; }
    /**
     * baseItemStack and upgradeCostItemStack are handed out the same way, as the stored instances
     * themselves.
     */
    public ItemStack baseItemStack() { return baseItemStack; }
    public ItemStack upgradeCostItemStack() { return upgradeCostItemStack; }
    public String haloShape() { return haloShape; }
    public boolean haloAnimated() { return haloAnimated; }
    public int haloSpeed() { return haloSpeed; }
    public String bulletPotionEffect() { return bulletPotionEffect; }
    public int bulletPotionDuration() { return bulletPotionDuration; }
    public int bulletPotionAmplifier() { return bulletPotionAmplifier; }
    public double haloThickness() { return haloThickness; }
    public int haloRgbSpeed() { return haloRgbSpeed; }
    public int haloParticleCount() { return haloParticleCount; }
    public String haloParticleType() { return haloParticleType; }
    public boolean showInEditor() { return showInEditor; }
    public boolean showDefaultDescription() { return showDefaultDescription; }
    public int bulletSpeed() { return bulletSpeed; }
    public int bulletRange() { return bulletRange; }
}
