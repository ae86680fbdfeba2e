/*
 * Lets the user pick a support department and open a new conversation with it. Departments are
 * fetched once in onCreate into a list shared with the adapter. Tapping one opens a bottom sheet
 * that asks for name, phone, an optional email and a first message, with name and phone pre-filled
 * from the logged-in session. A valid submit creates the conversation and registers notifications
 * for its new id. It then opens SupportChatActivity with the same extras the conversation list
 * uses, and finishes so that Back returns to the list rather than to this screen.
 */
package com.solbelio.v3.support

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solbelio.v3.R
import com.solbelio.v3.support.adapters.ManagersAdapter
import com.solbelio.v3.support.models.Department
import com.solbelio.v3.utils.UserSessionManager
import com.google.android.material.bottomsheet.BottomSheetDialog

class SupportSelectManagerActivity : AppCompatActivity() {

    private lateinit var apiService: SupportApiService
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: View
    /**
     * Shared with ManagersAdapter, so it is only cleared and refilled, never replaced.
     */
    private val departments = mutableListOf<Department>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_activity_select_manager)

        apiService = SupportApiService(this)

        recyclerView = findViewById(R.id.support_recyclerManagers)
        progressBar = findViewById(R.id.support_select_progressBar)

        findViewById<ImageView>(R.id.support_select_btnBack).setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ManagersAdapter(departments) { dept ->
            showStartChatDialog(dept)
        }

        // Loaded only once here, not on resume, so departments added later appear only when the
        // screen is reopened.
        loadDepartments()
    }

    private fun loadDepartments() {
        progressBar.visibility = View.VISIBLE
        apiService.getDepartments(
            onSuccess = { depts ->
                progressBar.visibility = View.GONE
                departments.clear()
                departments.addAll(depts)
                recyclerView.adapter?.notifyDataSetChanged()
            },
            onError = { error ->
                progressBar.visibility = View.GONE
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        )
    }

    private fun showStartChatDialog(department: Department) {
        // Uses the Material bottom-sheet theme explicitly so the sheet is styled the same
        // regardless of the activity theme.
        val dialog = BottomSheetDialog(this, com.google.android.material.R.style.Theme_MaterialComponents_BottomSheetDialog)
        // Inflated without a parent because the dialog, not an activity layout, becomes its
        // container.
        val view = LayoutInflater.from(this).inflate(R.layout.support_dialog_start_chat, null)
        dialog.setContentView(view)

        val tvChatWith = view.findViewById<TextView>(R.id.support_tvChatWith)
        val etUserName = view.findViewById<EditText>(R.id.support_etUserName)
        val etUserPhone = view.findViewById<EditText>(R.id.support_etUserPhone)
        val etUserEmail = view.findViewById<EditText>(R.id.support_etUserEmail)
        val etInitialMessage = view.findViewById<EditText>(R.id.support_etInitialMessage)
        val btnStartChat = view.findViewById<Button>(R.id.support_btnStartChat)

        // Tells the user which department this new conversation goes to.
        tvChatWith.text = "Chat with ${department.name}"

        // Auto-fill from logged-in user session
        val userName = UserSessionManager.getUserName(this)
        val userMobile = UserSessionManager.getUserMobile(this)
        
        // Overwrites the fields only when the session holds a non-null, non-empty value; otherwise
        // the user types them in.
        if (!userName.isNullOrEmpty()) etUserName.setText(userName)
        if (!userMobile.isNullOrEmpty()) etUserPhone.setText(userMobile)

        btnStartChat.setOnClickListener {
            val name = etUserName.text.toString().trim()
            val phone = etUserPhone.text.toString().trim()
            val email = etUserEmail.text.toString().trim()
            val msg = etInitialMessage.text.toString().trim()

            // Checks run in order name, phone, message; the first empty one gets an error and
            // stops the submit, and email is never required.
            if (name.isEmpty()) { etUserName.error = "Name is required"; return@setOnClickListener }
            if (phone.isEmpty()) { etUserPhone.error = "Phone number is required"; return@setOnClickListener }
            if (msg.isEmpty()) { etInitialMessage.error = "Please describe your issue"; return@setOnClickListener }

            // Disabled while the request is in flight so repeated taps cannot create duplicate
            // conversations; onError re-enables it.
            btnStartChat.isEnabled = false
            btnStartChat.text = "Starting..."

            // Arguments are positional, so their order must match createConversation's parameters:
            // department id, name and image, then user name, phone, email and message.
            apiService.createConversation(
                department.id,
                department.name,
                department.image_url,
                name,
                phone,
                email,
                msg,
                onSuccess = { convId ->
                    dialog.dismiss()
                    
                    apiService.registerNotificationSubscription(convId)

                    val intent = Intent(this, SupportChatActivity::class.java)
                    intent.putExtra("conversation_id", convId)
                    intent.putExtra("manager_name", department.name)
                    intent.putExtra("manager_image", department.image_url)
                    startActivity(intent)
                    finish()
                },
                onError = { error ->
                    btnStartChat.isEnabled = true
                    btnStartChat.text = "Start Conversation"
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                }
            )
        }

        // Shown only after all views and the click listener are wired up.
        dialog.show()
    }
}
