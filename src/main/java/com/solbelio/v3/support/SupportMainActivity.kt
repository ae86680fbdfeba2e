/*
 * Lists the user's support conversations and lets them open one or start a new one. Each time the
 * screen resumes it runs a one-shot fetch and starts polling, and polling stops again on pause.
 * Both paths feed updateConversationsList, which refills the list the adapter holds and switches
 * between the list and the empty-state view. Tapping a row opens SupportChatActivity with the
 * conversation id, display name and image as extras, and the floating button opens department
 * selection.
 */
package com.solbelio.v3.support

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R
import com.solbelio.v3.support.adapters.ConversationsAdapter
import com.solbelio.v3.support.models.Conversation
import com.google.android.material.floatingactionbutton.FloatingActionButton

class SupportMainActivity : AppCompatActivity() {

    private lateinit var apiService: SupportApiService
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyState: View
    private lateinit var progressBar: View
    private lateinit var fabNewChat: FloatingActionButton
    private lateinit var adapter: ConversationsAdapter
    /**
     * The adapter is handed this same list instance, so it must be changed in place and never
     * reassigned.
     */
    private val conversations = mutableListOf<Conversation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_activity_main)

        apiService = SupportApiService(this)
        apiService.initializeDefaults()

        recyclerView = findViewById(R.id.support_recyclerConversations)
        emptyState = findViewById(R.id.support_emptyState)
        progressBar = findViewById(R.id.support_progressBar)
        fabNewChat = findViewById(R.id.support_fabNewChat)

        // Back button
        findViewById<View>(R.id.support_btnBack).setOnClickListener {
            finish()
        }

        // Setup RecyclerView
        adapter = ConversationsAdapter(conversations) { conversation ->
            val intent = Intent(this, SupportChatActivity::class.java)
            intent.putExtra("conversation_id", conversation.id)
            // Falls back to the subject when the department name is empty, so a conversation with
            // department "" and subject "Billing" shows as "Billing".
            intent.putExtra("manager_name", conversation.department_name.ifEmpty { conversation.subject })
            intent.putExtra("manager_image", conversation.department_image)
            startActivity(intent)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // New Chat FAB -> open department selection
        fabNewChat.setOnClickListener {
            val intent = Intent(this, SupportSelectManagerActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first after onCreate, so the list is refreshed
        // whenever the user returns from a chat or a new conversation.
        loadConversations()
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        // Stops the polling started in onResume, so each pause ends one polling run before the
        // next resume starts another.
        apiService.stopConversationsPolling()
    }

    private fun loadConversations() {
        progressBar.visibility = View.VISIBLE
        apiService.getConversations(
            onSuccess = { convList ->
                progressBar.visibility = View.GONE
                updateConversationsList(convList)
            },
            onError = { error ->
                progressBar.visibility = View.GONE
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        )
    }

    private fun startPolling() {
        apiService.startConversationsPolling(
            onSuccess = { convList ->
                progressBar.visibility = View.GONE
                updateConversationsList(convList)
            },
            onError = { /* Silently ignore polling errors */ }
        )
    }

    private fun updateConversationsList(convList: List<Conversation>) {
        // Clearing and refilling rather than reassigning keeps the adapter pointed at the list it
        // was built with.
        conversations.clear()
        conversations.addAll(convList)
        // A full refresh is used because the whole contents are replaced, not individual rows.
        adapter.notifyDataSetChanged()

        if (conversations.isEmpty()) {
            emptyState.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyState.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases whatever listeners apiService still holds; polling has already been stopped by
        // onPause at this point.
        apiService.removeListeners()
    }
}
