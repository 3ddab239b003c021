package app.bundle.message

/**
 * The sections a route carries; a router hands it out per version (see BundleHolder.Keys).
 */
interface BundleSpec
