/*
 * Lets a component expose the EmojiActionListener that handles its emoji actions.
 */
package emoji.share

interface ShareManagerProvider {

    fun provideShareManage(): EmojiActionListener;
}
