package app.component.resolve

/**
 * What a [ComponentSetup] builds its intents with, e.g. the intent factory.
 */
interface Target
