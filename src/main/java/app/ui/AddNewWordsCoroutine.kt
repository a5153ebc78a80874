package app.ui

internal suspend fun BeforeBdcFragment.addNewWords() {
    // Adding new words is the prepare step with its flag set to true.
    prepare(true)
}
