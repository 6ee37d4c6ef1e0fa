/*
 * An empty interface with no members, implemented by FeedbackSubmitter.
 */
package app.shop.repository

interface RequestRepository {
}
