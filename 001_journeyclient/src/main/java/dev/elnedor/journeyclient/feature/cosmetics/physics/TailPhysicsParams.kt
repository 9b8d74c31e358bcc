/*
 * Holds every tuning value of the tail and ear simulation: switches, reset and range limits, the
 * wearer's collision boxes, the root-pose clips' gains, and per-profile attach points, scales,
 * root bones and (root, tip) pairs that seg blends by depth along a chain. Lengths are in blocks
 * unless the name ends in _PX (model pixels, 16 per block, y pointing down), angles are in
 * degrees, and simulation rates are per game tick (20 per second) unless the name says seconds.
 * With these values a tail droops under gravity, because the spring only partly holds each segment
 * up, swings from the lag of its masses when the wearer moves, and is pushed out of the torso and
 * head boxes; ears are stiff enough to stand.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

/**
 * Constants and per-profile tables read by [TailPhysicsSim], [TailCollision], [TailRootPose] and
 * [CosmeticPhysics].
 */
object TailPhysicsParams {

    // Switches.

    /** Pushes apart masses of the same or of different chains before each step. */
    const val ENABLE_SELF_COLLISION = true

    /** Pulls every mass down by [GRAVITY]. */
    const val ENABLE_GRAVITY = true

    /** Keeps masses out of the wearer's torso and head boxes. */
    const val ENABLE_BODY_COLLISION = true

    /** Keeps masses out of block collision shapes. */
    const val ENABLE_BLOCK_COLLISION = true

    /** Keeps masses out of the boxes of other entities near the attach point. */
    const val ENABLE_ENTITY_COLLISION = true

    // Resets, ranges and step limits.

    /**
     * A gap between two updates longer than this, in seconds, lays the tail out at rest again
     * instead of stepping, e.g. after the wearer was out of sight.
     */
    const val RESET_AFTER_SECONDS = 1.0

    /**
     * An attach point that jumped farther than this, in blocks, between two updates is taken as a
     * teleport and resets the tail. Fast flight moves a few blocks per frame at low frame rates, so
     * the limit sits well above that.
     */
    const val RESET_TELEPORT_DISTANCE = 8.0

    /**
     * The most game ticks one step may cover (2 ticks = 0.1 s). A longer frame is simulated as this
     * many ticks, which keeps the springs below stable after a hitch.
     */
    const val MAX_FRAME_TICKS = 2.0

    /** Players farther than this from the camera, in blocks, get the static pose instead of a sim. */
    const val SIMULATE_MAX_DISTANCE = 32.0

    /** A player's sim not rendered for this many seconds is dropped by the periodic sweep. */
    const val PURGE_AFTER_SECONDS = 30.0

    /** Half the side of the cube searched for entities around the attach point, in blocks. */
    const val ENTITY_SEARCH_RANGE = 2.0

    // Integration.

    /**
     * Simulation speed in percent: 100 runs the springs, drag and gravity at the rates below;
     * smaller values slow every motion down.
     */
    const val SIM_SPEED = 100.0

    /**
     * Downward acceleration in blocks per tick², the same as a dropped item's. Against the springs
     * of [springOf] it makes a segment with a level rest direction droop by
     * atan(GRAVITY × mass / spring).
     */
    const val GRAVITY = 0.04

    /**
     * How much of a segment's authored bend, from straight (0) to the full authored rest rotation
     * (1), the rest pose keeps.
     */
    const val CURL = 1.0

    /** Smallest collision radius of a node in blocks, so thin or tiny tails still collide. */
    const val MIN_NODE_RADIUS = 0.02

    /**
     * Share of a block-hit point's velocity removed per contact, as the lerp of its previous
     * position toward the new one: 0 keeps the slide along the wall, 1 stops it.
     */
    const val BLOCK_FRICTION = 0.5

    // Self-collision.

    /**
     * Index of the first mass that self-collides. Mass 0 sits next to the root, where several
     * tails of one model start together, so it is left out.
     */
    const val SELF_COLLISION_FROM_NODE = 1

    /** Factor on the sum of two nodes' radii that counts as touching. */
    const val SELF_COLLISION_RADIUS_FACTOR = 1.0

    /** Share of an overlap removed per step (1 removes all of it at once). */
    const val SELF_COLLISION_STRENGTH = 0.5

    // Pane hinges (flat, card-shaped joints).

    /**
     * Share of the bend across a pane's hinge axis that is kept; the rest is removed, so a card
     * tail bends mostly like a sheet.
     */
    const val PANE_LATERAL_BEND = 0.25

    /** Upper limit of that kept bend, in degrees. */
    const val PANE_LATERAL_MAX_DEGREES = 15.0

    // Wearer body boxes, in the attach part's pixels (16 per block, y down, +z towards the back).

    /** Half the torso's width along x: vanilla's body is 8 px wide. */
    const val BODY_HALF_WIDTH_PX = 4.0

    /** Half the torso's depth along z: vanilla's body is 4 px deep. */
    const val BODY_HALF_DEPTH_PX = 2.0

    /** Bottom of the torso below the body pivot at the neck: vanilla's body is 12 px tall. */
    const val BODY_BOTTOM_PX = 12.0

    /** Half the head's width and depth: vanilla's head is an 8 px cube. */
    const val HEAD_HALF_PX = 4.0

    /** Top of the head, above the pivot at the neck, so negative in y-down space. */
    const val HEAD_TOP_PX = -8.0

    // Root pose (TailRootPose): speeds in blocks per second, angles in degrees.

    /** Planar speed above which the walk clip takes over from idle. */
    const val POSE_WALK_SPEED = 0.5

    /**
     * Rate per second at which the state weights ease toward their goal; at 6 a state change
     * is about 95% done after half a second.
     */
    const val POSE_BLEND_RATE = 6.0

    /** Lift added to the blended clips, raising (positive) or lowering the whole tail. */
    const val POSE_LIFT_OFFSET = 0.0

    /** Lift held while idle: the tail leaves the body slightly raised and then droops. */
    const val POSE_IDLE_LIFT = 10.0

    /** Idle yaw sway to each side, on the idle clip's 2 s period; walking sways 8.5. */
    const val POSE_IDLE_YAW = 4.0

    /** Factor on each chain's authored root yaw; 1 keeps the spread of several tails as modelled. */
    const val POSE_SPREAD = 1.0

    /** Factor on each chain's authored pitch relative to the first; 1 keeps the fan as modelled. */
    const val POSE_PITCH_FAN = 1.0

    /** Factor on the blended ear rotation of every state. */
    const val EAR_POSE_GAIN = 1.0

    /**
     * Factor on the crouch ear pose, whose 58.75 degree turn is about twice the other clips'; half
     * brings it in line with them.
     */
    const val EAR_CROUCH_GAIN = 0.5

    // Per-profile tables.

    /**
     * Where the model's origin sits on the attach part, in pixels from its pivot: tails at the
     * bottom of the torso's back face (the body part), ears on top of the head (the head part).
     */
    fun attachOf(profile: TailProfile): FloatArray = when (profile) {
        TailProfile.TAILS -> floatArrayOf(0f, 12f, 2f)
        TailProfile.EARS, TailProfile.HAT_EARS -> floatArrayOf(0f, -8f, 0f)
    }

    /**
     * Model scale of a profile, multiplied by the part's own scale. Models are authored in player
     * pixels, so every profile draws them at player size.
     */
    fun scaleOf(profile: TailProfile): Float = when (profile) {
        TailProfile.TAILS, TailProfile.EARS, TailProfile.HAT_EARS -> 1f
    }

    /**
     * Bone whose children are the chains. Tail and ear models are chains throughout, so their
     * model root is used; a hat with ears keeps them under an `ears` bone, so the hat itself stays
     * still.
     */
    fun rootBoneOf(profile: TailProfile): String = when (profile) {
        TailProfile.TAILS, TailProfile.EARS -> "root"
        TailProfile.HAT_EARS -> "ears"
    }

    /**
     * Inertia per segment as (root, tip). A heavier mass answers the spring and drag more slowly;
     * gravity moves all masses alike. Must stay above zero.
     */
    fun massOf(profile: TailProfile): Pair<Double, Double> = when (profile) {
        TailProfile.TAILS -> 1.0 to 0.7
        TailProfile.EARS -> 1.0 to 1.0
        TailProfile.HAT_EARS -> 1.0 to 0.9
    }

    /**
     * Air drag per segment as (root, tip): the velocity keeps e^(-air × ticks / mass) per step, so
     * a tail root keeps about 78% per tick: it swings for about a second after the wearer
     * stops, and ears settle sooner.
     */
    fun airOf(profile: TailProfile): Pair<Double, Double> = when (profile) {
        TailProfile.TAILS -> 0.25 to 0.35
        TailProfile.EARS -> 0.4 to 0.4
        TailProfile.HAT_EARS -> 0.3 to 0.35
    }

    /**
     * Spring toward the rest direction per segment as (root, tip). Against [GRAVITY] a tail root
     * droops about 34 degrees and its softer tip more, so the tail hangs in a curve; ears, with
     * springs well above gravity, stand.
     */
    fun springOf(profile: TailProfile): Pair<Double, Double> = when (profile) {
        TailProfile.TAILS -> 0.06 to 0.02
        TailProfile.EARS -> 0.12 to 0.1
        TailProfile.HAT_EARS -> 0.1 to 0.06
    }

    /**
     * Bend scale across the parent segment (its x axis) as (root, tip); 1 keeps the simulated
     * bend, less stiffens it. Ears flop forward and back more than sideways.
     */
    fun vecLateralOf(profile: TailProfile): Pair<Double, Double> = when (profile) {
        TailProfile.TAILS -> 1.0 to 1.0
        TailProfile.EARS, TailProfile.HAT_EARS -> 0.6 to 0.6
    }

    /** Bend scale along the parent segment's y axis as (root, tip). */
    fun vecVerticalOf(profile: TailProfile): Pair<Double, Double> = when (profile) {
        TailProfile.TAILS, TailProfile.EARS, TailProfile.HAT_EARS -> 1.0 to 1.0
    }

    /** Bend scale along the parent segment's z axis as (root, tip). */
    fun vecAlongOf(profile: TailProfile): Pair<Double, Double> = when (profile) {
        TailProfile.TAILS, TailProfile.EARS, TailProfile.HAT_EARS -> 1.0 to 1.0
    }

    /** The value at depth [t] along a chain, from the root (0) to the tip (1), of a (root, tip) pair. */
    fun seg(range: Pair<Double, Double>, t: Double): Double = range.first + (range.second - range.first) * t
}
